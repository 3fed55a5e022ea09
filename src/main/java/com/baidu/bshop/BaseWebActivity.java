package com.baidu.bshop;

/**
 * The base of the hybrid web screens (WebviewFullscreenActivity and WebviewActivity): a
 * BaseActivity, whose members the pages' actions call (the photo upload, the camera, the file
 * chooser, the cash-loan location check) and whose mRefresh reloads the page after a photo flow.
 */
public class BaseWebActivity extends BaseActivity {
}
