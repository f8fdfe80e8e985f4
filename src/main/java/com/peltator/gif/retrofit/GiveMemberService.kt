/*
 * Form-encoded POST endpoints for free membership grants and their status checks. Grant calls send
 * open_id and device_id and return an untyped payload, while status calls send only device_id and
 * return a GoodMarkStatus. The invite grants use v2 paths, whereas the invitee status check stays
 * on v1.
 */
package com.peltator.gif.retrofit

import com.peltator.gif.bean.BaseResult
import com.peltator.gif.bean.GoodMarkStatus

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface GiveMemberService {
    @FormUrlEncoded
    @POST("v1/free_vip/good")
    fun giveGoodMarkMember(
        @Field("open_id") open_id: String, @Field
        ("device_id") device_id: String
    ): Observable<BaseResult<Any>>

    @FormUrlEncoded
    @POST("v1/free_vip/good_status")
    fun getGoodMarkStatus(
        @Field("device_id") device_id: String
    ):Observable<BaseResult<GoodMarkStatus>>

    /**
     * giveInviterMember and giveInviteesMember take the same two fields and differ only by path,
     * so swapping them still compiles but reaches the other endpoint.
     */
    @FormUrlEncoded
    @POST("v2/free_vip/invite")
    fun giveInviterMember(
        @Field("open_id") open_id: String, @Field
        ("device_id") device_id: String
    ):Observable<BaseResult<Any>>

    @FormUrlEncoded
    @POST("v2/free_vip/by_invite")
    fun giveInviteesMember(
        @Field("open_id") open_id: String, @Field
        ("device_id") device_id: String
    ):Observable<BaseResult<Any>>
    /**
     * Status lookups key on device_id alone, so they need no open_id.
     */
    @FormUrlEncoded
    @POST("v1/free_vip/by_invite_status")
    fun getInviteeStatus(
        @Field("device_id") device_id: String
    ): Observable<BaseResult<GoodMarkStatus>>
    companion object {
        const val BASE_URL = "http://api.example"
    }
}
