/*
 * Tests the object WebviewActivity exposes to its pages as CCAPPJS. init returns device details
 * directly, while invoke(name, args, callback) answers later by evaluating callback(json) in the
 * WebView. The invoke helper clears the shadow's last script, calls the bridge with the callback
 * cb, waits for a cb( script and parses the JSON between the parentheses, so each test reads the
 * code, msg and data of one answer. The assertions show code 0 for success, 10000 for arguments an
 * action rejects and 10001 for an unknown action. The aes helper performs the page's side of the
 * key exchange and encryption with the JDK Cipher.
 */
package com.baidu.bshop.hybrid.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.baidu.bshop.LoanVerifyScanActivity;
import com.baidu.bshop.MainActivity;
import com.baidu.bshop.R;
import com.baidu.bshop.SettingActivity;
import com.baidu.bshop.SignInActivity;
import com.baidu.bshop.TestBackend;
import com.baidu.bshop.UploadPictureActivity;
import com.baidu.bshop.WebviewActivity;
import com.baidu.bshop.WebviewFullscreenActivity;
import com.baidu.bshop.utils.ApiUrls;
import com.baidu.bshop.utils.AppConfig;
import com.baidu.bshop.utils.CryptoUtil;
import com.baidu.bshop.utils.LocationUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import backend.BackendServer;

/** The CCAPPJS bridge: a page's init and invoke calls, and the answers sent back to its callbacks. */
@RunWith(RobolectricTestRunner.class)
public class HybridJsCoreTest {

    private BackendServer mServer;
    /**
     * The titled WebviewActivity, whose title bar the editmenu action changes.
     */
    private WebviewActivity mActivity;
    private ShadowWebView mWeb;
    /**
     * The bridge object the page sees under the CCAPPJS name, called directly as a page's script
     * would call it.
     */
    private HybridJsCore mBridge;

    @Before
    public void setUp() throws Exception {
        mServer = TestBackend.start();
        TestBackend.signIn("demo", "Demo1234");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class).putExtra("url", "url_main");
        mActivity = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        mWeb = shadowOf(mActivity.webView);
        mBridge = (HybridJsCore) mWeb.getJavascriptInterface("CCAPPJS");
        LocationUtil.getInstance().saveLocation(null);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** Invokes an action as the page does and returns the answer its callback got. */
    private JSONObject invoke(String name, String args) throws Exception {
        // Resets the last evaluated script so an earlier cb( answer cannot satisfy the wait below.
        mActivity.webView.evaluateJavascript("", null);
        mBridge.invoke(name, args, "cb");
        TestBackend.waitFor(() -> mWeb.getLastEvaluatedJavascript().startsWith("cb("));
        String js = mWeb.getLastEvaluatedJavascript();
        // Strips the leading cb( and the closing parenthesis; for cb({"code":0}) this leaves
        // {"code":0}.
        return new JSONObject(js.substring(3, js.length() - 1));
    }

    private Intent next() {
        return shadowOf(mActivity).getNextStartedActivity();
    }

    /**
     * With a null IV the cipher is set up without one, as ECB needs; otherwise the IV string's
     * UTF-8 bytes are used, as CBC needs. Key strings become their UTF-8 bytes, so their byte
     * length fixes the AES key size. Encryption returns the cipher text as Base64; decryption
     * takes Base64 and returns UTF-8 text.
     */
    private static String aes(String transformation, int mode, String text, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance(transformation);
        SecretKeySpec spec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
        if (iv == null) {
            cipher.init(mode, spec);
        } else {
            cipher.init(mode, spec, new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        }
        return mode == Cipher.ENCRYPT_MODE ? Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)))
                : new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    @Test
    public void initGivesTheDeviceAndAnUnknownActionAnswers10001() throws Exception {
        JSONObject info = new JSONObject(mBridge.init());
        assertEquals("Android", info.getString("osName"));
        assertEquals(mActivity.getString(R.string.app_name), info.getString("appName"));
        JSONObject answer = invoke("nosuch", "{}");
        assertEquals(10001, answer.getInt("code"));
        assertEquals("客户端不支持", answer.getString("msg"));
        // nativeInfo gives the same device data as init, nested under data.
        assertEquals("Android", invoke("nativeInfo", "{}").getJSONObject("data").getString("osName"));
    }

    @Test
    public void theAesKeyAndIvGoToThePageUnderTheServersKeyAndDecryptItsData() throws Exception {
        JSONObject keys = invoke("getaeskeyiv", "{}");
        assertEquals(0, keys.getInt("code"));
        JSONObject data = keys.getJSONObject("data");
        // The key and IV reach the page encrypted under AppConfig.aesKey in ECB mode; decrypting
        // them must give the CryptoUtil singleton's own key and iv.
        assertEquals("128", data.getString("aestype"));
        CryptoUtil crypto = CryptoUtil.getInstance();
        assertEquals(crypto.key, aes("AES/ECB/PKCS5Padding", Cipher.DECRYPT_MODE, data.getString("key"), AppConfig.aesKey, null));
        assertEquals(crypto.iv, aes("AES/ECB/PKCS5Padding", Cipher.DECRYPT_MODE, data.getString("iv"), AppConfig.aesKey, null));

        // Text encrypted on the page's side in CBC with that key and IV must come back unchanged
        // under aesResult.
        String secret = aes("AES/CBC/PKCS5Padding", Cipher.ENCRYPT_MODE, "学员王小明 19200元", crypto.key, crypto.iv);
        JSONObject plain = invoke("aesdncrypt", "{\"result\":\"" + secret + "\"}");
        assertEquals(0, plain.getInt("code"));
        assertEquals("学员王小明 19200元", plain.getJSONObject("data").getString("aesResult"));
        // A Base64 value that aes() did not produce under that key is answered with 10000.
        assertEquals(10000, invoke("aesdncrypt", "{\"result\":\"bm90IGVuY3J5cHRlZA==\"}").getInt("code"));
    }

    @Test
    public void pageActions() throws Exception {
        // Called without the helper because the answer comes only when the title bar's right
        // button is clicked, through the callback named save.
        mBridge.invoke("editmenu", "{\"editText\":\"保存\"}", "save");
        shadowOf(mActivity.getMainLooper()).idle();
        assertEquals(View.VISIBLE, mActivity.titleBar.getRightBtn().getVisibility());
        mActivity.titleBar.getRightBtn().performClick();
        shadowOf(mActivity.getMainLooper()).idle();
        // The click answers save with code 0, an empty msg and empty data.
        assertEquals("save({\"code\":0,\"msg\":\"\",\"data\":{}})", mWeb.getLastEvaluatedJavascript());

        assertEquals(0, invoke("openUrl", "{\"url\":\"" + ApiUrls.FAQ + "\",\"inner\":true}").getInt("code"));
        Intent open = next();
        assertEquals(WebviewFullscreenActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(ApiUrls.FAQ, open.getStringExtra("url"));
        // A string that is not a URL and a file URL under the app's files folder are both refused
        // with 10000.
        assertEquals(10000, invoke("openUrl", "{\"url\":\"not a url\"}").getInt("code"));
        assertEquals(10000, invoke("openUrl", "{\"url\":\"file://" + mActivity.getFilesDir() + "/x\",\"inner\":true}").getInt("code"));

        // goback steps back while the WebView has history and leaves the activity open; close then
        // finishes it.
        mWeb.setCanGoBack(true);
        assertEquals(0, invoke("goback", "{}").getInt("code"));
        assertEquals(1, mWeb.getGoBackInvocations());
        assertFalse(mActivity.isFinishing());
        assertEquals(0, invoke("close", "{}").getInt("code"));
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void nativeScreens() throws Exception {
        assertEquals(0, invoke("patrolSign", "{}").getInt("code"));
        assertEquals(SignInActivity.class.getName(), next().getComponent().getClassName());
        assertEquals(0, invoke("scanqrcode", "{}").getInt("code"));
        assertEquals(LoanVerifyScanActivity.class.getName(), next().getComponent().getClassName());
        assertEquals(0, invoke("setting", "{}").getInt("code"));
        assertEquals(SettingActivity.class.getName(), next().getComponent().getClassName());
        assertEquals(0, invoke("gold", "{}").getInt("code"));
        Intent gold = next();
        assertEquals(MainActivity.class.getName(), gold.getComponent().getClassName());
        // gold opens MainActivity with toTab 1, which selects the me tab on a fresh launch and
        // also, through newIntent, on an instance already running.
        assertEquals(1, gold.getIntExtra("toTab", 0));
        assertTrue(Robolectric.buildActivity(MainActivity.class, gold).setup().get().findViewById(R.id.main_tv_tab_me).isSelected());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(main.get().findViewById(R.id.main_tv_tab_me).isSelected());
        main.newIntent(gold);
        assertTrue(main.get().findViewById(R.id.main_tv_tab_me).isSelected());

        // sign with type report returns type and progress unchanged as the activity result and
        // finishes the activity.
        assertEquals(0, invoke("sign", "{\"type\":\"report\",\"progress\":\"60\"}").getInt("code"));
        assertEquals(Activity.RESULT_OK, shadowOf(mActivity).getResultCode());
        assertEquals("report", shadowOf(mActivity).getResultIntent().getStringExtra("type"));
        assertEquals("60", shadowOf(mActivity).getResultIntent().getStringExtra("progress"));
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void deviceActions() throws Exception {
        JSONObject location = invoke("location", "{}");
        // Without a location permission the answer says not enabled yet still carries a longitude.
        assertFalse(location.getJSONObject("data").getBoolean("enabled"));
        assertTrue(location.getJSONObject("data").has("longitude"));

        assertEquals(0, invoke("share", "{\"title\":\"分期付学费\",\"text\":\"先上课后付款\"}").getInt("code"));
        assertEquals(Intent.ACTION_SEND, ((Intent) next().getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        assertEquals(0, invoke("modifyfile", "{\"orderInfoId\":302}").getInt("code"));
        Intent upload = next();
        assertEquals(UploadPictureActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals(302, upload.getIntExtra("orderId", 0));
        assertEquals(0, invoke("uploadfile", "{\"orderInfoId\":302}").getInt("code"));
        // uploadfile answers 0 while its choice dialog is showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA);
        assertEquals(0, invoke("callphone", "{\"phone\":\"13911110001\"}").getInt("code"));
        assertEquals(Uri.parse("tel:13911110001"), next().getData());

        // Called with its own callback name, since the answer comes only after the camera result
        // arrives.
        mBridge.invoke("nativecamera", "{}", "photo");
        ShadowActivity.IntentForResult camera = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The capture is started for result with request code 10001, and receiveResult below
        // answers that request.
        assertEquals(10001, camera.requestCode);
        // The result carries a 4 by 4 ARGB bitmap under the data extra.
        Intent result = new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        shadowOf(mActivity).receiveResult(camera.intent, Activity.RESULT_OK, result);
        shadowOf(mActivity.getMainLooper()).idle();
        String js = mWeb.getLastEvaluatedJavascript();
        JSONObject photo = new JSONObject(js.substring("photo(".length(), js.length() - 1));
        assertEquals(0, photo.getInt("code"));
        // The picture reaches the page as a non-empty Base64 string under data.image.
        assertTrue(Base64.getDecoder().decode(photo.getJSONObject("data").getString("image")).length > 0);
    }
}
