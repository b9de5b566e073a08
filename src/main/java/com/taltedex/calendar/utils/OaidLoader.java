/*
 * Asks the identifier SDK for the device OAID and reports the result through an OaidListener.
 * load() must register a certificate with InitCert before calling InitSdk. The certificate text
 * comes from readCert, which prefers a file in the app data folder over the asset of the same
 * name. The OAID arrives later in onSupport. onErrorCode fires right away for any init code other
 * than OK or DELAY.
 */
package com.taltedex.calendar.utils;

import android.content.Context;

import com.bun.miitmdid.core.InfoCode;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import app.task.FileUtils2;

/**
 * 取设备 OAID (MSA 移动安全联盟 SDK)。证书为应用数据目录下的 "<包名>.cert.pem"
 * (首次由 assets 复制), 没有时再读 assets 中的同名文件。
 * 取得 OAID 时回调 onOaidReceived, SDK 初始化失败时回调 onErrorCode (1008616 为证书错误)。
 */
public class OaidLoader {

    public interface OaidListener {
        void onOaidReceived(String oaid);

        void onErrorCode(int code);
    }

    private final OaidListener listener;

    public OaidLoader(OaidListener listener) {
        this.listener = listener;
    }

    public void load(Context context) {
        // An unreadable certificate is passed on as "".
        MdidSdkHelper.InitCert(context, readCert(context));
        int code;
        try {
            code = MdidSdkHelper.InitSdk(context, false, new IIdentifierListener() {
                @Override
                public void onSupport(IdSupplier supplier) {
                    // The OAID is forwarded only when the supplier exists and reports support.
                    // Otherwise the listener hears nothing from this path.
                    if (supplier != null && supplier.isSupported() && listener != null) {
                        listener.onOaidReceived(supplier.getOAID());
                    }
                }
            });
        } catch (Throwable e) {
            // Any Throwable from the SDK call, including linkage errors, is turned into the SDK's
            // call-error code, so the listener is still told.
            code = InfoCode.INIT_ERROR_SDK_CALL_ERROR;
        }
        // DELAY counts as success, because the identifier comes later through onSupport.
        if (code != InfoCode.INIT_INFO_RESULT_OK && code != InfoCode.INIT_INFO_RESULT_DELAY && listener != null) {
            listener.onErrorCode(code);
        }
    }

    private static String readCert(Context context) {
        String name = context.getPackageName() + ".cert.pem";
        // getParent() of the files folder is the app's data folder, so the file is looked for next
        // to files/, not inside it.
        File file = new File(context.getFilesDir().getParent(), name);
        try {
            return FileUtils2.readString(file.exists() ? new FileInputStream(file) : context.getAssets().open(name));
        } catch (IOException e) {
            return "";
        }
    }
}
