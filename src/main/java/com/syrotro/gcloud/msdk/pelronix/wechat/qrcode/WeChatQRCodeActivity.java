/*
 * Shows a WeChat QR code login window whose layout, strings and scanned-state drawable are looked
 * up by name at runtime. Each intent, the first one through onCreate and later ones through
 * onNewIntent, carries an action. A ready action shows the QR image from a file path, a scanned
 * action shows the scanned status and prompt, and an auth action closes the window. Every close
 * ends in onDestroy, which frees the bitmap and calls cancel on the WeChatNativeQRLogin instance
 * for the last sequence id received.
 */
package com.syrotro.gcloud.msdk.pelronix.wechat.qrcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class WeChatQRCodeActivity extends Activity
{
    
    /**
     * 二维码状态 Action
     */
    public static final String ACTION_ON_QRCODE_READY   = "com.syrotro.msdk.weixin.qrcode.QRCODE_READY";
    public static final String ACTION_ON_QRCODE_SCANNED = "com.syrotro.msdk.weixin.qrcode.QRCODE_SCANNED";
    public static final String ACTION_ON_QRCODE_AUTH    = "com.syrotro.msdk.weixin.qrcode.HIDE_AUTH";
    
    private static final String TAG = "WeChatQRCodeActivity";
    
    private TextView  mQrCodeStatus         = null;
    private String    mQrCodeStatusReady    = null;
    private String    mQrCodeStatusScanned  = null;
    private int       mQrCodeStatusScannedImage = 0;
    private ImageView mQrCode               = null;
    private TextView  mQrCodePrompt         = null;
    private String    mQrCodeStatusScannedPrompt   = null;
    
    private Button  mQrCodeButton     = null;
    private Bitmap  mBitmap           = null;
    /**
     * Set only by the auth action. Once it is true, cancel() passes false instead of true to the
     * login instance.
     */
    private boolean disableCancelNotify = false;
    /**
     * Overwritten from the "mSeqId" extra on every intent, even to null when the extra is absent;
     * cancel() uses the latest value.
     */
    private String  mSeqId            = null;
    
    private void cancel()
    {
        WeChatNativeQRLogin.getInstance(mSeqId).cancel(!disableCancelNotify);
    }
    
    /**
     * Name-based lookups in this app's package. Each returns 0 for a null context, and
     * getIdentifier also returns 0 when no resource of that name and type exists.
     */
    private int getId(final Context context, final String layoutName)
    {
        if (context == null)
        {
            return 0;
        }
        return context.getResources().getIdentifier(layoutName, "id", context.getPackageName());
    }
    
    private int getLayoutId(final Context context, final String layoutName)
    {
        if (context == null)
        {
            return 0;
        }
        return context.getResources().getIdentifier(layoutName, "layout", context.getPackageName());
    }
    
    private int getStringId(final Context context, final String layoutName)
    {
        if (context == null)
        {
            return 0;
        }
        return context.getResources().getIdentifier(layoutName, "string", context.getPackageName());
    }
    
    private void handleIntent(final Intent intent)
    {
        if (null == intent)
        {
            finish();
            return;
        }
        
        // 获取Action
        String action = intent.getStringExtra("action");
        // Stored before the action is checked, so an intent with an unknown action still replaces
        // the id.
        mSeqId = intent.getStringExtra("mSeqId");
        if (ACTION_ON_QRCODE_READY.equals(action))       // 二维码准备
        {
            String qrcodeImgPath = intent.getStringExtra("qrcode_img");
            
			Log.d(TAG, "qrcode ready qrcodeImgPath : " + qrcodeImgPath);
            // Ready passes no prompt, so the prompt view keeps whatever it showed before.
            updateView(qrcodeImgPath, mQrCodeStatusReady, null);
        }
        else if (ACTION_ON_QRCODE_SCANNED.equals(action))//二维码扫描完成
        {
            
            String qrcodeImgPath = intent.getStringExtra("qrcode_img");
            
			Log.d(TAG, "qrcode scanned qrcodeImgPath : " + qrcodeImgPath);
            updateView(qrcodeImgPath, mQrCodeStatusScanned, mQrCodeStatusScannedPrompt);
            
        }
        else if (ACTION_ON_QRCODE_AUTH.equals(action))//二维码认证完成
        {
			Log.d(TAG, "qrcode authed");
            // Set before finish(), because finish leads to onDestroy, where cancel() reads this
            // flag.
            disableCancelNotify = true;
            finish();
        }
    }
    
    private void initView()
    {
        int readyId = getStringId(this, "msdkpix_wx_qrcode_status_ready");
        int scannedId = getStringId(this, "msdkpix_wx_qrcode_status_scanned");
        int scannedIdPrompt = getStringId(this, "msdkpix_wx_qrcode_status_scanned_prompt");
        mQrCodeStatusReady = getString(readyId);
        mQrCodeStatusScanned = getString(scannedId);
        mQrCodeStatusScannedPrompt = getString(scannedIdPrompt);
        String pkgName = this.getPackageName();
		String imgName = "com_tencent_msdk_wxqrcode_scanned";
        // Stays 0 when the drawable is missing; updateView then leaves the image unchanged for an
        // intent without a path.
        mQrCodeStatusScannedImage = this.getResources().getIdentifier(imgName,"drawable",pkgName);
        setContentView(getLayoutId(this, "com_tencent_msdkpix_qrcode_window"));
        mQrCode = (ImageView) findViewById(getId(this, "qrcode_iv"));
        mQrCodeStatus = (TextView) findViewById(getId(this, "qrcode_status_tv"));
        mQrCodePrompt = (TextView) findViewById(getId(this, "qrcode_status_tv_prompt"));
        mQrCodeButton = (Button) findViewById(getId(this, "qrcode_bt"));
        // The button only closes the window. The cancel call happens in onDestroy, with
        // notification on unless an auth action arrived first.
        mQrCodeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }
    
    /**
     * For example, a scanned intent without a qrcode_img extra swaps the QR image for the scanned
     * drawable and sets both the status and prompt texts. A null text or prompt leaves that view
     * as it was.
     */
    private void updateView(String qrcodeImgPath, String text, String promptText)
    {
        if (qrcodeImgPath != null)
        {
            // decodeFile returns null when the file cannot be decoded, and setting null clears the
            // image view.
            mBitmap = BitmapFactory.decodeFile(qrcodeImgPath);
            mQrCode.setImageBitmap(mBitmap);
        }
        else if(mQrCodeStatusScannedImage != 0)
        {
            //没有二维码图片路径时，用已扫描图片替换原二维码
            mQrCode.setImageResource(mQrCodeStatusScannedImage);
        }
        if (text != null)
        {
            mQrCodeStatus.setText(text);
        }
        
        if(promptText != null)
        {
            mQrCodePrompt.setText(promptText);
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // initView must run first, because handleIntent's updateView writes to the views and
        // strings that initView sets.
        super.onCreate(savedInstanceState);
        initView();
        handleIntent(getIntent());
    }
    
    @Override
    public void onDestroy()
    {
        // The check skips a bitmap that was never decoded or is already recycled.
        if (mBitmap != null && (!mBitmap.isRecycled()))
        {
            mBitmap.recycle();
        }
        cancel();
        super.onDestroy();
    }
    
    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Later status changes for the window that is already open are handled the same way as the
        // first intent.
        handleIntent(intent);
    }
}
