package com.zaltetro.bitsdk;

import android.content.Context;

import com.zaltetro.bitsdk.core.error.SdkException;
import com.zaltetro.bitsdk.log.Logger;

/**
 * Single process-wide SDK holder. Create it once with initialize before building a RemoteClient,
 * which reads its url and sale point.
 */
public class ZaltetroBITSDK {

    public static final boolean DEBEN = false;
    private String url;
    private String dateFormat;
    Context ctx;
    private String tdSalePoint;

    private boolean initialized = false;


    private static ZaltetroBITSDK instance = null;

    /**
     * Protected constructor; use {@link #initialize(Context)} to create the single instance.
     *
     * @param ctx Context of the current Application (Activity).
     */
    protected ZaltetroBITSDK(Context ctx) {
        if (ctx == null) {
            throw new SdkException("Context cannot be null");
        }

        // The three values below are read from string resources of the host app package. A missing
        // tdsalepoint or url aborts construction.
        this.ctx = ctx;

        // region === TdSalePoint ===
        int keyId = this.ctx.getResources().getIdentifier("sgl_bitsdk_tdsalepoint",
                "string", this.ctx.getPackageName());

        //If the resource is missing launch a FATAL ERROR
        if (keyId == 0) {//keyId==0 means "not found"
            Logger.error("sgl_bitsdk_tdsalepoint on string resources is missing");
            throw new SdkException("sgl_bitsdk_tdsalepoint on string resources is missing.");
        }

        this.tdSalePoint = ctx.getString(keyId);
        //endregion

        // region === URL ===
        keyId = ctx.getResources().getIdentifier("sgl_bitsdk_url", "string", ctx.getPackageName());

        //If the resource is missing launch a FATAL ERROR
        if (keyId == 0) {//keyId==0 means "not found"
            Logger.error("sgl_bitsdk_url on string resources is missing");
            throw new SdkException("sgl_bitsdk_url on string resources is missing.");
        }

        this.url = this.ctx.getString(keyId);
        // endregion

        // region === dateFormat ===
        keyId = this.ctx.getResources().getIdentifier("sgl_bitsdk_dateformat", "string",
                this.ctx.getPackageName());
        if (keyId != 0) {
            this.dateFormat = this.ctx.getString(keyId);
        } else {
            Logger.info("sgl_bitsdk_dateformat on string resources is missing... Setting by default ");
            // Only the date format is optional; without the resource it falls back to this
            // pattern.
            this.dateFormat = "dd-MM-yyyy";
        }
        //endregion

        this.initialized = true;
    }


    /**
     * @return The current SDK Instance
     */
    public static ZaltetroBITSDK getInstance() {
        // Null until initialize has succeeded.
        return instance;
    }


    /**
     * Call this method ONCE before use the SDK.
     *
     * @param ctx Context of the current Application (Activity).
     * @return Singleton instance of the SDK.
     * @throws SdkException if the SDK was already initialized
     */
    public static ZaltetroBITSDK initialize(Context ctx) {

        // A second call throws even with a different Context. If the constructor throws, instance
        // stays null, so initialize may be retried.
        if (ZaltetroBITSDK.instance != null) {
            throw new SdkException(ZaltetroBITSDK.instance.getContext().getString(R.string.sgl_rytsdk_err_001));
        } else {
            ZaltetroBITSDK.instance = new ZaltetroBITSDK(ctx);
        }

        return instance;
    }

    public Context getContext() {
        return ctx;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public String getTdSalePoint() {
        return tdSalePoint;
    }

    public String getUrl() {
        return url;
    }

    public boolean isInitialized() {
        return initialized;
    }
}
