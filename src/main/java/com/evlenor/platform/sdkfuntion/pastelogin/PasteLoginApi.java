/*
 * Reads a login token that the user copied to the clipboard, decodes it into an account string and
 * keeps it in SharedPreferences under the key "PasteLoginApi" so the login flow can pick it up
 * once. loadAccountPwd schedules getCopyData to run one second later on the main thread and stores
 * whatever it returns, and getAccountPwd later reads that stored value back on its first call
 * only. getCopyData accepts only plain-text or HTML clips that contain the host marker and
 * "tokenid=", then passes the text after the token marker through dataDecode. dataDecode
 * Base64-decodes the text and subtracts a repeating key character from each character. When
 * Utils.isAdvertPackage is true, every public method returns early and no clipboard is obtained.
 */
package com.evlenor.platform.sdkfuntion.pastelogin;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evlenor.platform.util.Utils;
import com.evlenor.utils.encode.BASE64Decoder;
import com.evlenor.utils.storage.SpUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class PasteLoginApi {

    private Context appContext;
    private ClipboardManager clipboard;
    private ClipData mCdText;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean isAdvertPackage = false;
    private static PasteLoginApi pasteLoginApi;
    static boolean isFirstOpen = true;
    static boolean isFirstLogin = true;

    private PasteLoginApi(Context context){
        // Keeps only the application context, so the singleton does not hold on to an Activity; a
        // null context leaves appContext null.
        appContext = context == null ? null : context.getApplicationContext();
        isAdvertPackage = Utils.isAdvertPackage(appContext);
        if (isAdvertPackage) return;
        clipboard = (ClipboardManager) appContext.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /**
     * Created lazily on the first call, so the first caller's context decides isAdvertPackage and
     * the clipboard; contexts passed on later calls are ignored.
     */
    public static PasteLoginApi getInstance(Context context){
        if (pasteLoginApi == null){
            pasteLoginApi = new PasteLoginApi(context);
        }
        return pasteLoginApi;

    }

    /**
     * Returns the stored value only on the first call in the process, and null on every call after
     * that. If it runs before the delayed write in loadAccountPwd, it reads whatever the
     * preferences already hold.
     */
    public String getAccountPwd(Context context) {
        if (isAdvertPackage) return null;
        if (isFirstLogin) {
            isFirstLogin = false;
            return SpUtils.getStringValue(context, "PasteLoginApi");
        }
        return null;
    }

    /*首次调用时延迟一秒把剪切板数据放进SharedPreferences*/
    public void loadAccountPwd(Context context) {
        if (isAdvertPackage) return;
        if (isFirstOpen){
            // Prefers the caller's application context and falls back to the one captured in the
            // constructor.
            final Context prefsContext = context == null ? appContext : context.getApplicationContext();
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // getCopyData returns "" when no matching clip is found, so this can overwrite
                    // an earlier stored value with an empty string.
                    if(prefsContext !=null) SpUtils.setStringValue(prefsContext,"PasteLoginApi",getCopyData(prefsContext));
                }
            },1000);
        }
        // Cleared on every call, so only the first call in the process ever schedules the
        // clipboard read.
        isFirstOpen = false;
    }

    public String getCopyData(Context context) {
        if (isAdvertPackage) return null;
        // An empty string here, unlike the null returned for advert packages, means there was
        // nothing usable to read.
        if (clipboard == null || !clipboard.hasPrimaryClip()) return "";
        String accountPwd ="";
            if (clipboard.hasPrimaryClip() && ((clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) || (clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML)))) {
                // 如果有内容，拿出剪切数据集
                ClipData cdText = clipboard.getPrimaryClip();
                // Compares with the last clip seen by this instance, so copying the same text
                // again yields "" instead of decoding it twice.
                if (mCdText !=null && cdText!=null && mCdText.toString().equals(cdText.toString())){ //排除相同粘贴复制事件
                    return "";
                }
                mCdText = cdText;

                // Only the first item of a multi-item clip is examined.
                ClipData.Item item = cdText.getItemAt(0);
                if (item.getText() == null) return "";
                String pageSource = item.getText().toString();
                if (!TextUtils.isEmpty(pageSource) && pageSource.contains("sdkhost.example") && pageSource.contains("tokenid=")) {
                    String decodeKey = "YOUR_DECODE_KEY";
                    // lastIndexOf picks the last marker if there are several; 8 is the length of
                    // "tokenid=". Everything after it is decoded, so "…tokenid=abc" yields
                    // dataDecode("abc", key).
                    int i = pageSource.lastIndexOf("tokenid=");
                    accountPwd = pageSource.substring(i + 8);
                    accountPwd = dataDecode(accountPwd,decodeKey);
                    return accountPwd;
                } else {
                    return accountPwd;
                }
            }
        return "";

    }


    /**
     * If Base64 decoding throws, sBase64 stays "" and the result is "". Otherwise each decoded
     * character is shifted down by the code of one key character, cycling through the key.
     */
    private static String dataDecode(String sBin, String sKey){
        String sBase64 = "", sResult = "", sChar = "", sKeyChar = "";
        try {
            sBase64 = decodeBase64(sBin);
        } catch (IOException e) {
            e.printStackTrace();
        }
        for(int i=0; i<sBase64.length(); i++){
            sChar = sBase64.substring(i, i+1);
            // Index is (i mod key length) minus 1, and -1 wraps to the last key character. With a
            // 4-character key, i=0 uses key[3], i=1 uses key[0] and i=4 uses key[3] again.
            int intValue = i%sKey.length()-1;
            if( intValue < 0){
                sKeyChar = sKey.substring(sKey.length()+intValue, sKey.length()+intValue+1);
            }else{
                sKeyChar = sKey.substring(intValue, intValue+1);
            }
            sChar = String.valueOf((char)(ord2(sChar) - ord(sKeyChar)));
            sResult += sChar;
        }
        return sResult;
    }

    private static int ord2(String s) { return s.codePointAt(0); }

    /**
     * Returns the first byte of the string's ASCII encoding, or 0 for an empty string.
     */
    private static int ord(String str)
    {
        byte[] bytes=null;
        int result=0;
        try
        {
            bytes=str.getBytes("ASCII");

            if(bytes.length>0)
                result=bytes[0];

        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Maps the URL-safe alphabet back to the standard one and pads to a multiple of 4. For
     * example, a length of 10 gives 10 % 4 = 2, so "==" is appended and the length becomes 12.
     */
    private static String decodeBase64 (String base64) throws IOException{
        base64 = base64.replace("-", "+");
        base64 = base64.replace("_", "/");
        int iLastLen = base64.length() % 4;
        if(iLastLen != 0) {
            base64 = base64 + "====".substring(iLastLen);
        }
        BASE64Decoder decoder = new BASE64Decoder();

        byte[] bTmp = decoder.decodeBuffer(base64);
        // Latin-1 maps each byte to exactly one char in the range 0–255, which keeps the
        // per-character arithmetic in dataDecode aligned with the decoded bytes.
        String sResult = new String(bTmp, "Latin1");

        return sResult;
    }

}
