/* Stand-in for the GDPR consent dialog library, which is not served: init keeps the context and shows nothing. */
package com.michaelflisar.gdprdialog;

import android.content.Context;

public class GDPR {
    private static final GDPR INSTANCE = new GDPR();
    private Context context;

    public static GDPR getInstance() {
        return INSTANCE;
    }

    public GDPR init(Context context) {
        this.context = context.getApplicationContext();
        return this;
    }
}
