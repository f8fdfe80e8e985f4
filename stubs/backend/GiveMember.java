/*
 * Part of the backend replacement (see BackendServer): the free-VIP endpoints (good mark, invites). Like the pay
 * server it is not rebuilt: a request is taken and refused, no device has been given VIP, so no user gets VIP here.
 */
package backend;

import com.google.gson.JsonObject;

final class GiveMember {

    private GiveMember() {
    }

    static void register(Routes routes) {
        Routes.Handler refuse = r -> routes.result(1, "free VIP is not given by this replacement", new JsonObject());
        routes.on("v1/free_vip/good", refuse);
        routes.on("v2/free_vip/invite", refuse);
        routes.on("v2/free_vip/by_invite", refuse);
        Routes.Handler status = r -> {
            JsonObject given = new JsonObject();
            given.addProperty("is_give", false);
            return routes.ok(given);
        };
        routes.on("v1/free_vip/good_status", status);
        routes.on("v1/free_vip/by_invite_status", status);
    }
}
