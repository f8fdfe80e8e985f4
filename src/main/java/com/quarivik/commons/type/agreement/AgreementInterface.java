/*
 * Contract for showing an agreement dialog, with or without a callback that reports whether
 * confirmation succeeded.
 */
package com.quarivik.commons.type.agreement;

import android.content.Context;

public interface AgreementInterface {
    void showAgreementDialog(Context context, AgreementCallback agreementCallback);
    void showAgreementDialog(Context context);

    public interface AgreementCallback{
        void onConfirm(boolean isSuccess);
    }
}
