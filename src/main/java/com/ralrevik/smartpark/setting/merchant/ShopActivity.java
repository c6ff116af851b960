/*
 * Lets a merchant edit their restaurant's profile and replace its logo. The `Shops` object passed
 * in the launching intent fills the form through `setView`. The save button runs `checkAll` and
 * then `updateShop`, which posts every field to the server. Choosing a picture goes through a
 * chain of activity results: camera or gallery, then a 1:1 crop, then a JPEG written to external
 * storage. After that comes a round preview, a token request, an upload to cloud storage under a
 * per-user key, and a final post that stores that key as the shop logo. The fields `photoUri`,
 * `temp` and `imageFile` carry state between these asynchronous steps, so the steps must run in
 * that order.
 */
package com.ralrevik.smartpark.setting.merchant;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.welvenix.flduilibrary.fun.dialog.ActionSheetDialog;
import com.welvenix.flduilibrary.fun.dialog.SheetItem;
import com.welvenix.flduilibrary.simplehud.SimpleHUD;
import com.welvenix.flduilibrary.util.CommonUtil;
import com.welvenix.flduilibrary.util.MyLog;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralrevik.smartpark.MyApplication;
import com.ralrevik.smartpark.R;
import com.ralrevik.smartpark.base.BaseActivity;
import com.ralrevik.smartpark.bean.Shops;
import com.ralrevik.smartpark.setting.EditActivity;
import com.ralrevik.smartpark.util.Constant;
import com.ralrevik.smartpark.util.DataUtil;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 餐厅管理页面
 */
public class ShopActivity extends BaseActivity {
    //拍照获得的照片
    private static Uri photoUri;
    @ViewInject(R.id.rl_shop_name)
    private LinearLayout rl_shop_name;
    // NONE：未返回结果；PHOTOHRAPH：拍照请求
    public static final int NONE = 0;
    public static final int PHOTOHRAPH = 1;
    /**
     * MIME type used both for the gallery pick and for the crop intent's data type.
     */
    public static final String IMAGE_UNSPECIFIED = "image/*";

    // 从相册选取照片
    public static final int PHOTOZOOM = 2;

    // 裁剪后的结果
    public static final int PHOTORESOULT = 3;

    /**
     * Name of the file that the cropped logo is written to in external storage. Only the camera
     * path renames it, using the current millisecond time, so gallery picks reuse whatever name
     * was set last.
     */
    private String temp = "temp.png";

    @ViewInject(R.id.img_touxiang)
    private ImageView img_touxiang;
    /**
     * The JPEG that `getTokenAndUploadImg` uploads. `chooseFace` sets it only after the crop
     * result has been written to disk.
     */
    private File imageFile;
    /**
     * Loads the existing shop logo from its URL into `img_touxiang` in `setView`.
     */
    private BitmapUtils bitmapUtils;
    @ViewInject(R.id.rl_picture)
    private RelativeLayout rl_picture;
    @ViewInject(R.id.rl_shop_type)
    private RelativeLayout rl_shop_type;
    @ViewInject(R.id.rl_shopsummary)
    private RelativeLayout rl_shopsummary;
    @ViewInject(R.id.rl_shopaffiche)
    private RelativeLayout rl_shopaffiche;

    @ViewInject(R.id.tv_shop_type)
    private TextView tv_shop_type;
    @ViewInject(R.id.tv_shopsummary)
    private TextView tv_shopsummary;
    @ViewInject(R.id.tv_shopaffiche)
    private TextView tv_shopaffiche;
    @ViewInject(R.id.et_shop_name)
    private EditText et_shop_name;

    @ViewInject(R.id.et_originprice)
    private EditText et_originprice;
    @ViewInject(R.id.et_configureprice)
    private EditText et_configureprice;
    @ViewInject(R.id.et_shopaddress)
    private EditText et_shopaddress;
    @ViewInject(R.id.et_telephone)
    private EditText et_telephone;
    @ViewInject(R.id.et_landline)
    private EditText et_landline;


    @ViewInject(R.id.ll_originprice)
    private LinearLayout ll_originprice;
    @ViewInject(R.id.ll_configureprice)
    private LinearLayout ll_configureprice;
    @ViewInject(R.id.ll_shopaddress)
    private LinearLayout ll_shopaddress;
    @ViewInject(R.id.ll_telephone)
    private LinearLayout ll_telephone;
    @ViewInject(R.id.ll_landline)
    private LinearLayout ll_landline;

    /**
     * Sent as shoptypeid on save: the shop's own type, or the one picked from the sheet.
     */
    private int shopType = 1;

    /**
     * Shop type labels. Stored type ids are mapped onto this array by `getTypeString` as id minus
     * one, so id 1 shows the first entry.
     */
    String[] strings = {"中式", "西式", "日式", "韩式", "烧烤", "奶茶", "汉堡", "清真",};
    /**
     * Records which row opened the text editor, because both editor launches use request code 0.
     * `onActivityResult` uses it to decide whether returned text goes to the summary or to the
     * announcement.
     */
    private boolean issummary = true;
    /**
     * Upload token returned by `getTokenAndUploadImg`. It is an empty string when the response
     * code is not 200 or the JSON cannot be parsed.
     */
    protected String token;
    /**
     * Shop being edited, taken from the intent. Its id is sent by both `updateShop` and
     * `uploadImg`.
     */
    private Shops shop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera output URI saved in `onSaveInstanceState`. If the activity is
        // recreated while the camera is open, `chooseFace` can still find the captured photo
        // instead of throwing on a null URI.
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getParcelable("photoUri");
        }
        // The layout must be set before `initView` injects views, and views must be injected
        // before `setViewsValue` writes to them.
        setContentView(R.layout.activity_shop);
        initActionBar();
        initView();
        setViewsValue();
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        tittle.setText("餐厅管理");
        barRight.setText("保存");
        barRight.setTextColor(getResources().getColor(R.color.black_l));
        // Lets this activity handle the save tap, which reaches `onPressClick`.
        barRight.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        // Fills every `@ViewInject` field from the current content view. Any field read before
        // this call is still null.
        ViewUtils.inject(this);
        bitmapUtils = new BitmapUtils(this);
    }

    @Override
    protected void setViewsValue() {
        // Requires the launching intent to carry extras. When the `shop` entry is missing, the
        // form stays empty, but the click listeners are still attached.
        shop = (Shops) getIntent().getExtras().getSerializable("shop");
        if (shop != null) {
            setView();
        }
        rl_shop_type.setOnClickListener(this);
        rl_picture.setOnClickListener(this);
        rl_shopsummary.setOnClickListener(this);
        rl_shopaffiche.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera output URI across recreation. It is read back in `onCreate`.
        outState.putParcelable("photoUri", photoUri);
    }

    @Override
    protected void onPressClick(View v) {
        switch (v.getId()) {
            // Saving happens only when `checkAll` passes. A failed check shows one toast and sends
            // nothing.
            case R.id.actionBar_right:
                //保存
                if (checkAll()) {
                    updateShop();
                }
                break;
            case R.id.rl_picture:
                onChoosePicDialog();
                break;
            case R.id.rl_shop_type:
                // Builds the type picker from `getShopTypeList`. Cancel and outside taps are
                // disabled, so the user must choose an entry to close it.
                new ActionSheetDialog(context).builder().setCancelable(false).setCanceledOnTouchOutside(false)
                        .addSheetItem(getShopTypeList()).show();
                break;
            case R.id.rl_shopsummary:
                Intent intent = new Intent(context, EditActivity.class);
                intent.putExtra("title", "餐厅简介");
                intent.putExtra("content", tv_shopsummary.getText().toString().trim());
                // Both editor launches use request code 0, so the result is told apart by
                // `issummary` rather than by the code.
                startActivityForResult(intent, 0);
                issummary = true;
                break;
            case R.id.rl_shopaffiche:
                Intent intentaffiche = new Intent(context, EditActivity.class);
                intentaffiche.putExtra("title", "餐厅公告");
                intentaffiche.putExtra("content", tv_shopaffiche.getText().toString().trim());
                startActivityForResult(intentaffiche, 0);
                issummary = false;
                break;
            default:
                break;
        }
    }

    /**
     * 对所有输入判断
     *
     * @return
     */
    private boolean checkAll() {
        // Checks run in a fixed order: name, telephone, address, then the minimum order price.
        // Only the first failure is reported. Delivery price, landline, summary and announcement
        // are never checked.
        String shopNameString = et_shop_name.getText().toString().trim();
        if (TextUtils.isEmpty(shopNameString)) {
            CommonUtil.showToast(context, "餐厅名称不能为空");
            return false;
        }
        String telephoneString = et_telephone.getText().toString().trim();
        if (TextUtils.isEmpty(telephoneString)) {
            CommonUtil.showToast(context, "餐厅电话不能为空");
            return false;
        }
        String shopAddressString = et_shopaddress.getText().toString().trim();
        if (TextUtils.isEmpty(shopAddressString)) {
            CommonUtil.showToast(context, "餐厅地址不能为空");
            return false;
        }
        String originPriceString = et_originprice.getText().toString().trim();

        if (TextUtils.isEmpty(originPriceString)) {
            CommonUtil.showToast(context, "起送价不能为空");
            return false;
        }
        // An origin price such as "abc" passes the empty check but stops here. Whether "12.5"
        // counts as a number depends on `CommonUtil.isNum`.
        if (!CommonUtil.isNum(originPriceString)) {
            CommonUtil.showToast(context, "起送价格式错误,必须为数字");
            return false;
        }
        // All required fields are non-empty and the origin price is numeric.
        return true;
    }

    /**
     * Creates one black sheet item per entry in `strings`. Each listener captures its own label in
     * the final loop variable, so a tap both stores the sheet's index in `shopType` and shows that
     * label.
     */
    public List<SheetItem> getShopTypeList() {
        List<SheetItem> list = new ArrayList<SheetItem>();
        for (final String string : strings) {
            SheetItem item = new SheetItem(string, ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onClick(int which) {
                    MyLog.i("which : " + which);
                    shopType = which;
                    tv_shop_type.setText(string);
                }
            });
            list.add(item);
        }
        return list;
    }


    /**
     * 修改店铺
     */
    public void updateShop() {
        // The loading HUD stays up until a listener replaces it with the success message or the
        // activity finishes.
        SimpleHUD.showLoadingMessage(context, "正在修改...", true);

        String shopNameString = et_shop_name.getText().toString().trim();

        String telephoneString = et_telephone.getText().toString().trim();
        String shopAddressString = et_shopaddress.getText().toString().trim();
        String originPriceString = et_originprice.getText().toString().trim();

        String configurePriceString = et_configureprice.getText().toString().trim();
        String shopSummaryString = tv_shopsummary.getText().toString().trim();
        String shopAfficheString = tv_shopaffiche.getText().toString().trim();
        String landlineString = et_landline.getText().toString().trim();


        // All fields travel as query-string parameters on a POST. Summary and announcement are
        // read from the text views, which hold the last text returned by the editor.
        RequestParams params = new RequestParams("UTF-8");
        params.addQueryStringParameter("shopname", shopNameString);
        params.addQueryStringParameter("telephone", telephoneString);
        params.addQueryStringParameter("shopaddress", shopAddressString);
        params.addQueryStringParameter("originprice", originPriceString);

        // Needs `shop` to have come from the intent.
        params.addQueryStringParameter("shopid", shop.getShopid());

        params.addQueryStringParameter("configureprice", configurePriceString);
        params.addQueryStringParameter("shopsummary", shopSummaryString);
        params.addQueryStringParameter("shopaffiche", shopAfficheString);
        params.addQueryStringParameter("landline", landlineString);
        // Sends `shopType` as it stands: the value from `setView`, or the sheet index recorded by
        // the last tap.
        params.addQueryStringParameter("shoptypeid", shopType + "");

        String url = "http://oms.server.example/park_web/app/food/shop/updateShopinfo.json";
        // `DataUtil.requestService` reports through four callbacks: success, a server-side failure
        // with a message, a transport failure, and no network.
        DataUtil.requestService(context, url, HttpRequest.HttpMethod.POST, params, new DataUtil.OnRequestServiceListener() {
            @Override
            public void onResponseSuccess(String arg0) {
                SimpleHUD.showSuccessMessage(context, "修改成功");
                // Marks the merchant screen and the home data as changed through static flags,
                // then closes this screen.
                MerchantActivity.isUpdated = true;
                Constant.HOME_DATA_IS_CHANGE = true;
                finish();
            }

            @Override
            public void onResponseServerFail(String arg0, String arg1) {
                CommonUtil.showToast(context, arg1);
            }

            @Override
            public void onResponseFail(HttpException arg0, String arg1) {
                CommonUtil.showToast(context, "网络访问异常");
            }

            @Override
            public void noNetwork() {
                CommonUtil.showToast(context, "网络访问异常");
            }
        });

    }

    private void setView() {
        // The placeholder is shown as the background while the logo loads asynchronously. It is
        // set again if the load fails.
        img_touxiang.setBackgroundResource(R.drawable.user_headimageplaceholder);
        bitmapUtils.display(img_touxiang, shop.getShoplogo(), new BitmapLoadCallBack<View>() {

            @Override
            public void onLoadCompleted(View arg0, String arg1, Bitmap bitmap, BitmapDisplayConfig arg3, BitmapLoadFrom arg4) {
                img_touxiang.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadFailed(View arg0, String arg1, Drawable arg2) {
                img_touxiang.setBackgroundResource(R.drawable.user_headimageplaceholder);
            }
        });
        et_shop_name.setText(shop.getShopname());
        // An empty shoptypeid is read as 1, which shows the first type; any other non-numeric
        // value throws NumberFormatException.
        shopType = Integer.parseInt(shop.getShoptypeid().equals("") ? "1" : shop.getShoptypeid());
        // For example, a stored type id of "3" sets `shopType` to 3 and shows the third label.
        tv_shop_type.setText(getTypeString(shopType));
        et_originprice.setText(shop.getOriginprice());
        et_configureprice.setText(shop.getConfigureprice());

        tv_shopsummary.setText(shop.getShopsummary());
        tv_shopaffiche.setText(shop.getShopaffiche());
        et_shopaddress.setText(shop.getShopaddress());
        et_telephone.setText(shop.getTelephone());
        et_landline.setText(shop.getLandline());
    }

    /**
     * Maps a type id to its label. Zero or negative ids fall back to the first label, and 1
     * through 8 select entries 0 through 7. Ids of 9 or more index past the eight-entry array and
     * throw.
     */
    public String getTypeString(int type) {
        if (type <= 0)
            return strings[0];
        return strings[type - 1];
    }


    /**
     * 获取token并上传图片
     */
    public void getTokenAndUploadImg() {
        // First of three asynchronous steps: fetch a token, upload the file with it, then tell the
        // server the new key. The HUD shown here is only dismissed on some of the failure paths.
        SimpleHUD.showLoadingMessage(context, "正在上传图像...", true);
        String url = "http://oms.server.example/park_web/app/food/user/getQiNiuToken.json";
        DataUtil.requestPost(context, url, new DataUtil.OnRequestPostListener() {

            @Override
            public void onResponseSuccess(String arg0) {
                // `parseCode` turns the raw response into the token string, or into "" on a bad
                // code or bad JSON.
                token = parseCode(arg0);
                MyLog.i("upload token received");
                // Uploads the file last set by `chooseFace`.
                uploadImgToQiniu(imageFile, token);
            }

            @Override
            public void onResponseServerFail(String arg0, String arg1) {
                CommonUtil.showToast(context, arg1);
            }

            @Override
            public void onResponseFail(VolleyError arg0) {
                SimpleHUD.dismiss();
                CommonUtil.showToast(context, "网络访问异常");
            }

            @Override
            public void noNetwork() {
                CommonUtil.showToast(context, "网络访问异常");
            }
        });

    }

    /**
     * Returns the `entity` field only when `code` reads exactly "200". A different code, malformed
     * JSON, or a missing field all give an empty string.
     */
    public String parseCode(String json) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
            String code = jsonObject.getString("code");
            if ("200".equals(code)) {
                return jsonObject.getString("entity");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public void uploadImgToQiniu(File file, String token) {
        // 上传图片到七牛
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmsssss");
        // The object key is built from the logged-in user's id and the current time formatted with
        // the pattern above. The same user uploading at different times gets different keys.
        String key = "/user/" + MyApplication.userInfo.getUserid() + "/" + formatter.format(new Date());
        UploadManager uploadManager = new UploadManager();
        // Does nothing without a regular file, so no completion callback runs and nothing is
        // uploaded.
        if (file != null) {
            if (file.isFile()) {
                uploadManager.put(file, key, token, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        MyLog.i("info.toString() : " + info.toString());
                        MyLog.i("qiniu图片上传statusCode: " + info.statusCode);
                        MyLog.i("qiniu图片上传error: " + info.error);
                        MyLog.i("qiniu key:" + key);
                        // Any status other than 200 ends the chain with a failure toast. On
                        // success, the storage key returned in the callback is sent to the server
                        // as the new logo through `uploadImg`. The last argument to `put` passes
                        // no extra upload options.
                        if (info.statusCode != 200) {
                            SimpleHUD.dismiss();
                            CommonUtil.showToast(context, "上传头像失败");
                            return;
                        }
                        // 上传图片
                        uploadImg(key);
                    }
                }, null);
            }
        }
    }

    /**
     * 上传图片到服务器
     *
     * @param url
     */
    public void uploadImg(String url) {
        // Links the uploaded storage key to this shop. Only the shop id and the key are sent; the
        // other profile fields are left out.
        RequestParams params = new RequestParams("UTF-8");
        params.addQueryStringParameter("shopid", shop.getShopid()); // shopId
        params.addQueryStringParameter("shoplogo", url);

        String uriString = "http://oms.server.example/park_web/app/food/shop/updateShopHeadImage.json";

        DataUtil.requestService(context, uriString, HttpRequest.HttpMethod.POST, params, new DataUtil.OnRequestServiceListener() {
            @Override
            public void onResponseSuccess(String arg0) {
                SimpleHUD.showSuccessMessage(context, "上传头像成功");
            }

            @Override
            public void onResponseServerFail(String arg0, String arg1) {
                CommonUtil.showToast(context, arg1);
            }

            @Override
            public void onResponseFail(HttpException arg0, String arg1) {
                CommonUtil.showToast(context, "网络访问异常");
            }

            @Override
            public void noNetwork() {
                CommonUtil.showToast(context, "网络访问异常");
            }
        });
    }

    /**
     * 选择图片
     */
    private void onChoosePicDialog() {
        // Builds a bottom sheet with three buttons: camera, gallery and cancel. Each button
        // dismisses the dialog after acting.
        final Dialog dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(R.layout.touxiang_dialog);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
        // Full width, content height, and pinned to the bottom of the screen.
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
        window.setAttributes(p);
        dialog.findViewById(R.id.camera_photo).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // A fresh name per capture, so a new photo does not reuse the previous crop file's
                // name.
                temp = "temp" + System.currentTimeMillis() + ".png";
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, temp);
                // Inserting an empty row into the external image store produces a content URI. The
                // camera writes the full photo to that URI, and it is kept in the static
                // `photoUri` for the crop step.
                photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(openCameraIntent, PHOTOHRAPH);
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.uploadLocalPhoto).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Picks an existing image from the external media store. The chosen URI comes back
                // in the result's data under `PHOTOZOOM`.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
                startActivityForResult(intent, PHOTOZOOM);
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker and crop results arrive with request codes 1, 2 or 3. Editor results use request
        // code 0 and are recognised by result code 30.
        if (data != null) {
            // `chooseFace` returns a bitmap only for a completed crop. Camera and gallery results
            // only launch the crop, so the upload starts just once, after cropping.
            if (requestCode > 0 && requestCode < 4) {
                Bitmap bitmap = chooseFace(requestCode, resultCode, data, this);
                if (bitmap != null) {
                    img_touxiang.setImageBitmap(bitmap);
                    getTokenAndUploadImg();
                }
            }
            // Result code 30 is what the editor returns when text comes back. The text goes to the
            // summary or the announcement according to `issummary`.
            if (30 == resultCode) {
                if (issummary) {
                    tv_shopsummary.setText(data.getExtras().getString("content"));
                } else {
                    tv_shopaffiche.setText(data.getExtras().getString("content"));
                }
            }
        } else if (requestCode == PHOTOHRAPH) {
            // A camera capture can come back with no intent. `chooseFace` then launches the crop
            // from the saved `photoUri`.
            Bitmap bitmap = chooseFace(requestCode, resultCode, data, this);
            if (bitmap != null) {
                img_touxiang.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * 选择头像
     *
     * @param requestCode
     * @param resultCode
     * @param data
     * @return
     */
    public Bitmap chooseFace(int requestCode, int resultCode, Intent data, Activity activity) {
        Bitmap bitmap = null;
        // `NONE` is 0, which equals `Activity.RESULT_CANCELED`, so a cancelled camera, gallery or
        // crop changes nothing and returns null.
        if (resultCode != NONE) {
            if (requestCode == PHOTOHRAPH) {
                // Reaching the camera branch without a saved URI is treated as fatal, not silently
                // ignored.
                if (photoUri == null) {
                    throw new RuntimeException("photoUri == null");
                }
                // The camera result is cropped from `photoUri`, whether or not an intent came
                // back. The gallery result below is cropped from the URI it returns.
                startPhotoZoom(photoUri, activity);
            }
            if (data != null) {
                if (requestCode == PHOTOZOOM) {
                    Uri uri = data.getData();
                    startPhotoZoom(uri, activity);
                }
                if (requestCode == PHOTORESOULT) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        // The cropped image comes back inline under `data` because the crop intent
                        // asked for `return-data`.
                        Bitmap photo = (Bitmap) extras.getParcelable("data");
                        // Written at the root of external storage under the name in `temp`. For
                        // example, after a camera capture this is the timestamped name chosen in
                        // the dialog.
                        File file = new File(Environment.getExternalStorageDirectory(), "/" + temp);
                        try {
                            FileOutputStream stream = new FileOutputStream(file);
                            // Full quality JPEG. A null `photo` raises an exception here, which
                            // the last catch handles, so `imageFile` stays unchanged.
                            if (photo.compress(Bitmap.CompressFormat.JPEG, 100, stream)) {
                                stream.flush();
                                stream.close();
                            }
                            // imageFile is only replaced when the stream opened without an
                            // exception; otherwise the picture is neither shown nor sent.
                            imageFile = file;
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // This is a reference comparison. It only matches when the assignment
                        // above ran for this `file` object. A file left over from an earlier pick
                        // is a different object and does not count.
                        if (imageFile == file) {
                            bitmap = toRoundBitmap(photo);
                        } else {
                            CommonUtil.showToast(context, "上传头像失败");
                        }
                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * 裁剪图片
     *
     * @param uri
     */
    public void startPhotoZoom(Uri uri, Activity activity) {
        // Asks the system crop activity for a square crop. Its result comes back under
        // `PHOTORESOULT` and is handled by `chooseFace`.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        // Return the cropped bitmap in the result's extras, not as a file, which is what
        // `chooseFace` reads.
        intent.putExtra("return-data", true);
        activity.startActivityForResult(intent, PHOTORESOULT);
    }

    /**
     * Crops the bitmap to a square whose side is the shorter dimension and returns a new bitmap
     * with everything outside the inscribed circle transparent. The input bitmap is not changed.
     */
    public Bitmap toRoundBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float roundPx;
        float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
        // Portrait or square input keeps the top square. For example, 200x300 gives a radius of
        // 100, a source of (0,0,200,200) and a 200x200 output.
        if (width <= height) {
            // Integer division happens before widening to float, so an odd width such as 201 gives
            // a radius of 100.
            roundPx = width / 2;
            top = 0;
            bottom = width;
            left = 0;
            right = width;
            height = width;
            dst_left = 0;
            dst_top = 0;
            dst_right = width;
            dst_bottom = width;
        } else {
            // Landscape input keeps the centred square. For example, 300x200 gives a clip of 50, a
            // source of (50,0,250,200), a radius of 100 and a 200x200 output.
            roundPx = height / 2;
            // The subtraction and halving are integer operations, so 301x200 gives a clip of 50
            // and a source 201 pixels wide, which is scaled into the 200-pixel destination.
            float clip = (width - height) / 2;
            left = clip;
            right = width - clip;
            top = 0;
            bottom = height;
            width = height;
            dst_left = 0;
            dst_top = 0;
            dst_right = height;
            dst_bottom = height;
        }

        // Uses ARGB_8888 so the area outside the circle can be fully transparent.
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // The mask's only role is its opaque alpha. Under SRC_IN, only the mask's coverage decides
        // where the photo appears.
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
        final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);
        final RectF rectF = new RectF(dst);

        paint.setAntiAlias(true);

        // Clears the canvas to fully transparent before the mask is drawn.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // A rounded rectangle with a corner radius of half the side is a circle. This draws the
        // mask that the photo is clipped to.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps photo pixels only where the circle was drawn, so the corners stay
        // transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);

        // The result is sized to the square side, for example 200x200 in both of the examples
        // above.
        return output;
    }

}
