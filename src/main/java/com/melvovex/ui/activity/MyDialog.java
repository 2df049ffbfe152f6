/*
 * A title-less activity that reshapes one shared layout according to the caller's "V" extra. It
 * can be a message with one button, a QR code, a yes/no call prompt, or a captcha box for
 * confirming receipt. "T" gives the message text, or on the QR screen the text to encode. Each
 * branch sets the visibility of every control it uses because all the branches share the same
 * views. Receipt confirmation sends the typed captcha from a worker thread and hands the reply to
 * a main-thread handler.
 */
package com.melvovex.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.melvovex.ui.R;
import com.melvovex.ui.entity.DataBaseEntity;
import com.melvovex.ui.service.AppService;
import com.melvovex.ui.uitls.ShowDialog;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *我的界面dialog
 */
public class MyDialog extends Activity {
	
	TextView textView,textView2;
	Button button_Y,button_N,button_OK;
	EditText editText;
	ImageView imageView;
	
	
	Intent intent;
    /**
     * The QR bitmap is 480x480 pixels, so the pixel array holds 230,400 ints.
     */
    private static  final int QR_WIDTH = 480;
    private static  final int QR_HEIGHT = 480;
    /**
     * Written by the worker thread in setQRQS and read by the handler after message 1000.
     */
    String qrqsstr;
    private ArrayList<Activity> activities;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//remove title bar
		  requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog);

		// Only the SetUpPassword branch reads this, to finish every tracked activity.
		activities = DataBaseEntity.getInstance().getActivities();
		    //获得dialog上的控件
		       textView = (TextView) findViewById(R.id.textView1);
		       imageView = (ImageView) findViewById(R.id.imageView1);
		       button_Y = (Button) findViewById(R.id.yes_id);
		       button_N = (Button) findViewById(R.id.no_id);
		       button_OK = (Button) findViewById(R.id.ok_id);
		       editText = (EditText) findViewById(R.id.editText1);

		       //获得上个界面的数据
		       intent = getIntent();
		       // The extras and "V" must be present, or v.equals throws NullPointerException.
		       // Matching is exact and case-sensitive. An unknown value leaves the layout as
		       // inflated, with no listeners set.
		       String v = intent.getExtras().getString("V");
		       final String t = intent.getExtras().getString("T");

		       //如果上个界面是注册,则显示提示信息,确认后进入登录界面
		       if(v.equals("RegisterlActivity")){
		    	   button_OK.setVisibility(View.VISIBLE);
		    	   button_Y.setVisibility(View.GONE);
		    	   button_N.setVisibility(View.GONE);
		    	   imageView.setVisibility(View.GONE);
		    	   editText.setVisibility(View.GONE);
		    	   textView.setVisibility(View.VISIBLE);
		    	   textView.setText(t);
		    	   button_OK.setOnClickListener(new OnClickListener() {
					public void onClick(View v1) {
						// Login opens first and this dialog then finishes, so Back from login does
						// not return here.
						startActivity(new Intent(MyDialog.this,LoginActivity.class));
						finish();
					}
		    	   });
		       }
		     //如果上个界面是用户资料,则显示提示信息,确认后返回上一页
		       if(v.equals("UserDataFragment")){
		    	   button_OK.setVisibility(View.VISIBLE);
		    	   imageView.setVisibility(View.GONE);
		    	   editText.setVisibility(View.GONE);
		    	   button_Y.setVisibility(View.GONE);
		    	   button_N.setVisibility(View.GONE);
		    	   textView.setVisibility(View.VISIBLE);
		    	   textView.setText(t);
		    	   button_OK.setText("返回上一页");
		    	   button_OK.setOnClickListener(new OnClickListener() {
					public void onClick(View v1) {
						finish();
					}
		    	   });
		       }
		       //如果上家界面是主页.则显示二维码
		       if(v.equals("MainFragment")){
		    	   // textView2 is looked up only in this branch, so it stays null on the other
		    	   // screens.
		    	   textView2 = (TextView) findViewById(R.id.textView2);
		    	   textView2.setText("推广注册二维码");
		    	   button_OK.setVisibility(View.GONE);
		    	   button_Y.setVisibility(View.GONE);
		    	   button_N.setVisibility(View.GONE);
		    	   textView.setVisibility(View.VISIBLE);
		    	   textView.setText("请用手机扫描二维码完成会员注册");
		    	   editText.setVisibility(View.GONE);
		    	   imageView.setVisibility(View.VISIBLE);
		    	   // A null or empty "T" returns early and leaves the image view unchanged.
		    	   createQRImage(t);
		       }
		       //如果上家界面是包裹信息列表的打电话1.则显示打电话确认界面
		       if(v.equals("PackageInfoFragment1")){
		    	   button_OK.setVisibility(View.GONE);
		    	   button_Y.setVisibility(View.VISIBLE);
		    	   button_N.setVisibility(View.VISIBLE);
		    	   textView.setVisibility(View.VISIBLE);
		    	   imageView.setVisibility(View.GONE);
		    	   editText.setVisibility(View.GONE);
		    	   textView.setText(t);
		    	   button_Y.setOnClickListener(new OnClickListener() {
					public void onClick(View v1) {
						// ACTION_CALL dials at once, without the dialer screen, and needs the
						// CALL_PHONE permission or startActivity throws SecurityException.
						// "mobile" is read at click time, so a missing extra produces "tel:null".
						Intent intent1 = new Intent();
						 intent1.setAction("android.intent.action.CALL");
						 intent1.setData(Uri.parse("tel:"+ intent.getExtras().getString("mobile")));
						startActivity(intent1);
						finish();
					}
		    	   });
		    	   button_N.setOnClickListener(new OnClickListener() {
					public void onClick(View v1) {
						finish();
					}
		    	   });
		       }
		     //如果上家界面是包裹信息列表的打电话2.则显示收签验证界面,有输入框
		       if(v.equals("PackageInfoFragment2")){
		    	   button_OK.setVisibility(View.VISIBLE);
		    	   button_OK.setText("验证");
		    	   button_Y.setVisibility(View.GONE);
		    	   button_N.setVisibility(View.GONE);
		    	   textView.setVisibility(View.VISIBLE);
		    	   imageView.setVisibility(View.GONE);
		    	   editText.setVisibility(View.VISIBLE);
		    	   textView.setText(t);
		    	   button_OK.setOnClickListener(new OnClickListener() {
					public void onClick(View v1) {
						// The request runs on a background thread. The dialog stays open until the
						// handler sees a success reply.
						setQRQS();
					}
		    	   });
		       }
		     //如果上家界面是包裹信息列表的拒收,则显示拒收求信息界面
		       if(v.equals("RejectionFragment")){
		    	   button_OK.setVisibility(View.VISIBLE);
		    	   button_OK.setText("确认");
		    	   button_Y.setVisibility(View.GONE);
		    	   button_N.setVisibility(View.GONE);
		    	   textView.setVisibility(View.VISIBLE);
		    	   imageView.setVisibility(View.GONE);
		    	   editText.setVisibility(View.GONE);
		    	   textView.setText(t);
		    	   button_OK.setOnClickListener(new OnClickListener() {
					public void onClick(View v1) {
						finish();
					}
		    	   });
		       }
		     //如果上家界面是修改密码,修改成功则显示成功信息
		       if(v.equals("SetUpPassword")){
		    	   button_OK.setVisibility(View.VISIBLE);
		    	   button_Y.setVisibility(View.GONE);
		    	   button_N.setVisibility(View.GONE);
		    	   imageView.setVisibility(View.GONE);
		    	   editText.setVisibility(View.GONE);
		    	   textView.setVisibility(View.VISIBLE);
		    	   textView.setText(t);
		    	   button_OK.setOnClickListener(new OnClickListener() {
					public void onClick(View v1) {
						startActivity(new Intent(MyDialog.this,LoginActivity.class));
						if(null != activities && activities.size() > 0){
							for (Activity act : activities) {
								act.finish();
							}
						}
						MainActivity mainActivity = new MainActivity();
						mainActivity.SignOut();
						finish();
					}
		    	   });
		       }
		}
    
    
    /**
	 * 生成二维码
	 * @param content 二维码内容
	 */
	@SuppressWarnings("deprecation")
	public  void createQRImage(String content) { 	
        try {
            // Returns with no image for null or empty content.
            if (content == null || "".equals(content)) {
                return;
            }
            if (content.length() < 1 ) {
                return;
            }
            // 配置参数
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            // UTF-8 lets non-ASCII content encode the same as on the scanning side.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // 生成二维矩阵
            BitMatrix matrix = new QRCodeWriter().encode(content,BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
            // 生成图片
            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];

            // Pixels are stored row by row at y*480+x, so (x=2, y=1) lands at index 482. Set
            // modules become opaque black and all others opaque white.
            for (int y = 0; y < QR_HEIGHT; y++) {
                for (int x = 0; x < QR_WIDTH; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * QR_WIDTH + x] = 0xff000000;
                    } else {
                        pixels[y * QR_WIDTH + x] = 0xffffffff;
                    }
                }
            }
            // ARGB_8888 uses 4 bytes per pixel, so this bitmap takes 921,600 bytes.
            Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,Bitmap.Config.ARGB_8888);
            // The stride equals the width because the rows are packed with no padding.
            bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
            imageView.setImageBitmap(bitmap);	
        }catch (WriterException e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * 完成收签的方法
	 *
	 */
    private void setQRQS(){
		new Thread(){
			
			public void run() {
				AppService AppService = new AppService(MyDialog.this);
				  // Sends the key and order_id extras plus the typed captcha to the captcha-check
				  // path. A null reply is treated as failure below.
				  qrqsstr = AppService.AppService("client=android&key="+intent.getExtras().getString("key")+"&order_id="+intent.getExtras().getString("order_id")+"&captcha="+editText.getText().toString(), "/edm/index.php?act=api_edm_order&op=checkReciverCaptcha");
                System.out.println(qrqsstr);
				if (null != qrqsstr ) {
					handler.sendEmptyMessage(1000);

				} else {
					handler.sendEmptyMessage(2000);

				}
			}
		}.start();
	}
    /**
     * Built at field initialisation on the main thread, so it can touch views and finish the
     * dialog. The progress dialog is closed for every message before it is handled.
     */
    Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			ShowDialog.closeProgressDialog();
			switch (msg.what) {
			case 1000:
				
				try {
					//若datas为json对象
					JSONObject jsonObject1 = new JSONObject(qrqsstr);
					JSONObject object = jsonObject1.getJSONObject("datas");
					if(object.getString("error")!=null){
						Toast.makeText(MyDialog.this, object.getString("error"), Toast.LENGTH_LONG).show();
					}else if(jsonObject1.getString("datas").equals("1")){
						finish();
					}
				} catch (JSONException e) {
					//若datas不是json对象
					try {
						JSONObject jsonObject1 = new JSONObject(qrqsstr);
						if(jsonObject1.getString("datas").equals("1")){
							finish();
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
						Toast.makeText(MyDialog.this, "签收失败", Toast.LENGTH_LONG).show();
					}
				}

				break;

			case 2000:
				// Reached when AppService returned null.
				Toast.makeText(MyDialog.this, "签收失败", Toast.LENGTH_LONG).show();
				break;
			}
		};
	};
}
