/*
 * Screen for adding a new dish to a shop or editing an existing one: it loads the shop's food
 * types, fills the form from a passed FoodBean in edit mode, validates the fields and posts a
 * create or update request. A picture is captured or picked, then resized and written as a file
 * under the external storage directory. In add mode that file is held until submit, which fetches
 * an upload token, uploads to Qiniu and then calls createFood with the returned key. In edit mode
 * the same token-and-upload chain runs as soon as the picture is chosen and ends in uploadImg,
 * while submit only sends the text fields. The fields type, foodType, imageFile, hasImg and
 * photoUri carry state between these asynchronous steps.
 */
package com.ralrevik.smartpark.setting.merchant;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.welvenix.flduilibrary.fun.dialog.ActionSheetDialog;
import com.welvenix.flduilibrary.fun.dialog.SheetItem;
import com.welvenix.flduilibrary.simplehud.SimpleHUD;
import com.welvenix.flduilibrary.util.CommonUtil;
import com.welvenix.flduilibrary.util.MyLog;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralrevik.picture.Bimp;
import com.ralrevik.smartpark.MyApplication;
import com.ralrevik.smartpark.R;
import com.ralrevik.smartpark.base.BaseActivity;
import com.ralrevik.smartpark.bean.FoodBean;
import com.ralrevik.smartpark.bean.Foodtype;
import com.ralrevik.smartpark.bean.ValidateEntity;
import com.ralrevik.smartpark.setting.EditActivity;
import com.ralrevik.smartpark.util.Constant;
import com.ralrevik.smartpark.util.DataUtil;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FoodEditActivity extends BaseActivity {
  /**
   * Request codes for startActivityForResult; onActivityResult treats any code from 1 to 3 as an
   * image result, while 0 is used for the description editor.
   */
  public static final int NONE = 0;
  public static final int PHOTOHRAPH = 1;// 拍照
  public static final int PHOTOZOOM = 2;// 缩放
  public static final int PHOTORESOULT = 3;// 结果
  public static final String IMAGE_UNSPECIFIED = "image/*";

  @ViewInject(R.id.et_food_name)
  private EditText et_food_name;

  @ViewInject(R.id.et_mount)
  private EditText et_mount;

  @ViewInject(R.id.et_price)
  private EditText et_price;

  @ViewInject(R.id.tv_submit)
  private TextView tv_submit;

  @ViewInject(R.id.iv_picture)
  private ImageView img_touxiang;

  @ViewInject(R.id.rl_food_instruct)
  private RelativeLayout rl_food_instruct;

  @ViewInject(R.id.rl_type)
  private RelativeLayout rl_type;

  @ViewInject(R.id.tv_type)
  private TextView tv_type;

  @ViewInject(R.id.tv_food_instruct)
  private TextView tv_food_instruct;

  /**
   * Snapshot of the form, refreshed by checkAll just before each create or update request is
   * built.
   */
  private String nameString = "";
  private String introduceString = "";
  private String typeString = "";
  private String priceString = "";
  private String mountString = "";

  /**
   * Both come from the launching Intent; type "add" selects create mode and any other value is
   * handled as edit.
   */
  private String shopid = "";
  private String type = "";

  /**
   * Id of the chosen food type, set either by matching the edited dish's type name or by the
   * action sheet; checkAll refuses to submit while it is empty or null.
   */
  private String foodType;

  /**
   * Stays null until the type list response is parsed, so the type action sheet is empty before
   * that.
   */
  private List<Foodtype> foodtypes;

  private FoodBean foodBean;

  private BitmapUtils bitmapUtils;

  /**
   * Name of the image file written in onActivityResult; a camera capture replaces it with a
   * timestamped name, a gallery pick reuses the last one.
   */
  private String temp = "temp.png";
  /**
   * Set only in add mode, telling submit to upload the picture before creating the dish.
   */
  private boolean hasImg = false;
  private File imageFile;
  protected String token;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // photoUri is static, so it survives recreation within the process; the saved copy covers the
    // process being restarted while the camera app is in front.
    if (savedInstanceState != null) {
      photoUri = savedInstanceState.getParcelable("photoUri");
    }
    setContentView(R.layout.activity_food_edit);
    initActionBar();
    initView();
    setViewsValue();
  }

  @Override
  protected void initView() {
    // Injection must run before setViewsValue, which uses the injected views.
    ViewUtils.inject(FoodEditActivity.this); // 这句不能少
    bitmapUtils = new BitmapUtils(context);
  }

  @Override
  protected void setViewsValue() {
    // getExtras is assumed non-null; shopid is needed by getFoodTypeList below.
    shopid = getIntent().getExtras().getString("shopid");
    type = getIntent().getExtras().getString("type");

    img_touxiang.setOnClickListener(this);
    rl_food_instruct.setOnClickListener(this);
    rl_type.setOnClickListener(this);
    tv_submit.setOnClickListener(this);
    if ("add".equals(type)) {
      tittle.setText("添加菜品");

    } else {
      tittle.setText("编辑菜品");
    }
    // Edit-mode form filling happens only when this request's response reaches parseJson.
    getFoodTypeList();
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
    outState.putParcelable("photoUri", photoUri);
  }

  /**
   * Sends the new dish; imagekey is the upload key, or "" when there is no picture. On success it
   * raises the static change flags so other screens reload, and closes.
   */
  public void createFood(String imagekey) {
    MyLog.i("创建菜品");
    SimpleHUD.showLoadingMessage(context, "正在创建菜品...", true);
    RequestParams params = new RequestParams("UTF-8");
    params.addQueryStringParameter("foodtypeid", foodType);
    params.addQueryStringParameter("foodname", nameString);
    params.addQueryStringParameter("price", priceString);
    params.addQueryStringParameter("amount", mountString);
    params.addQueryStringParameter("description", introduceString);
    // When submit calls createFood("") hasImg is false, so no imagekey parameter is sent at all.
    if (hasImg) {
      params.addQueryStringParameter("imagekey", imagekey);
    }
    String createURL = "http://oms.example/park_web/app/food/dish/createFoods.json";
    DataUtil.requestService(context, createURL, HttpRequest.HttpMethod.POST, params,
        new DataUtil.OnRequestServiceListener() {

          @Override
          public void onResponseSuccess(String response) {
            SimpleHUD.showSuccessMessage(context, "创建菜品成功");
            MerchantActivity.isUpdated = true;
            Constant.HOME_DATA_IS_CHANGE = true;
            finish();
          }

          @Override
          public void onResponseServerFail(String code, String serverMsg) {
            CommonUtil.showToast(context, serverMsg);
          }

          @Override
          public void onResponseFail(HttpException exception, String message) {
            CommonUtil.showToast(context, "网络访问异常");
          }

          @Override
          public void noNetwork() {
            CommonUtil.showToast(context, "网络访问异常");
          }
        });
  }

  /**
   * Sends only the text fields and type; a new picture is replaced separately through uploadImg
   * when it is chosen. Needs foodBean, which is set in parseJson in edit mode.
   */
  public void updateFood() {
    MyLog.i("修改菜品");
    SimpleHUD.showLoadingMessage(context, "正在修改菜品...", true);
    RequestParams params = new RequestParams("UTF-8");
    params.addQueryStringParameter("foodid", foodBean.getFood().getFoodid());
    params.addQueryStringParameter("foodtypeid", foodType);
    params.addQueryStringParameter("foodname", nameString);
    params.addQueryStringParameter("price", priceString);
    params.addQueryStringParameter("amount", mountString);
    params.addQueryStringParameter("description", introduceString);
    String createURL = "http://oms.example/park_web/app/food/dish/updateFoods.json";
    DataUtil.requestService(context, createURL, HttpRequest.HttpMethod.POST, params,
        new DataUtil.OnRequestServiceListener() {

          @Override
          public void onResponseSuccess(String response) {
            SimpleHUD.dismiss();
            MerchantActivity.isUpdated = true;
            Intent intent = new Intent();
            // Result code 30 with an empty Intent reports a successful edit to the calling screen.
            setResult(30, intent);
            finish();
          }

          @Override
          public void onResponseServerFail(String code, String serverMsg) {
            CommonUtil.showToast(context, serverMsg);
          }

          @Override
          public void onResponseFail(HttpException exception, String message) {
            CommonUtil.showToast(context, "网络访问异常");
          }

          @Override
          public void noNetwork() {
            CommonUtil.showToast(context, "网络访问异常");
          }
        });
  }

  /**
   * 获取菜品分类
   */
  public void getFoodTypeList() {
    SimpleHUD.showLoadingMessage(context, "努力加载中...", true);
    String createURL = "http://oms.example/park_web/app/food/dish/getfoodTypeList.json?shopid=" + shopid;
    DataUtil.requestPost(context, createURL, new DataUtil.OnRequestPostListener() {

      @Override
      public void onResponseSuccess(String response) {
        SimpleHUD.dismiss();
        // Parsing happens after the HUD is dismissed; a malformed body would throw inside this
        // callback.
        parseJson(response);
      }

      @Override
      public void onResponseFail(VolleyError error) {
        SimpleHUD.showInfoMessage(context, "数据加载失败...");
      }

      @Override
      public void noNetwork() {
        CommonUtil.showToast(context, "无网络访问");
        SimpleHUD.dismiss();
      }

      @Override
      public void onResponseServerFail(String code, String serverMsg) {

      }
    });
  }

  /**
   * Reads the type list from the response envelope; in edit mode it also loads the FoodBean extra,
   * fills the form and resolves the type name to an id.
   */
  protected void parseJson(String response) {

    ValidateEntity<List<Foodtype>> validateEntity = gson.fromJson(response,
        new TypeToken<ValidateEntity<List<Foodtype>>>() {
        }.getType());
    foodtypes = validateEntity.getEntity();
    if ("edit".equals(type)) {
      foodBean = (FoodBean) getIntent().getExtras().getSerializable("foodBean");
      et_food_name.setText(foodBean.getFood().getFoodname());
      tv_food_instruct.setText(foodBean.getFood().getDescription());
      et_price.setText(foodBean.getFood().getPrice());
      et_mount.setText(foodBean.getFood().getAmount());
      tv_type.setText(foodBean.getFoodType());
      bitmapUtils.display(img_touxiang, foodBean.getFood().getSmallimage());
      // If no type name matches, foodType stays null and submit is refused until the user picks a
      // type from the sheet.
      foodType = getTypeid(foodtypes, foodBean.getFoodType());

      MyLog.i("foodType : " + foodType);

    }
  }

  /**
   * Returns the id of the first type whose name contains the given text, or null if none does.
   * Matching is by substring: with types "Hot drinks" then "Drinks" and type "Drinks", the first
   * already contains "Drinks", so its id is returned.
   */
  public String getTypeid(List<Foodtype> foodtypes, String type) {
    String foodtypeid = null;
    for (Foodtype foodtype : foodtypes) {
      if (foodtype.getTypename().contains(type)) {
        foodtypeid = foodtype.getFoodtypeid();
        return foodtypeid;
      }
    }
    return foodtypeid;
  }

  @Override
  protected void onPressClick(View v) {
    switch (v.getId()) {
      case R.id.tv_submit:

        // checkAll also refreshes the string snapshot that the request methods read.
        if (checkAll()) {
          if ("add".equals(type)) {
            // Add with picture: token, upload, then createFood(key). Add without picture:
            // createFood(""). Edit: update fields only, since the picture was uploaded when
            // chosen.
            if (hasImg) {
              getTokenAndUploadImg();
            } else {
              createFood("");
            }
          } else {
            updateFood();
          }
        }

        break;

      case R.id.iv_picture:
        onChoosePicDialog();
        break;

      case R.id.rl_food_instruct:
        // Request code 0; the edited text comes back with result code 30 and is shown in
        // onActivityResult.
        Intent intent = new Intent(context, EditActivity.class);
        intent.putExtra("title", "菜品说明");
        intent.putExtra("content", tv_food_instruct.getText().toString().trim());
        startActivityForResult(intent, 0);
        break;

      case R.id.rl_type:
        // The sheet is built from whatever foodtypes holds at the moment of the click.
        new ActionSheetDialog(context).builder().setCancelable(false).setCanceledOnTouchOutside(false).addSheetItem(getShopTypeList()).show();
        break;
      default:
        break;
    }
  }

  /**
   * Builds one sheet item per food type; clicking an item stores its id in foodType and shows its
   * name. Returns an empty list when the types have not loaded.
   */
  public List<SheetItem> getShopTypeList() {
    List<SheetItem> items = new ArrayList<SheetItem>();

    if (foodtypes != null) {
      for (final Foodtype foodtype : foodtypes) {
        SheetItem item =
            new SheetItem(foodtype.getTypename(), ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
              @Override
              public void onClick(int which) {
                MyLog.i("which : " + which);
                foodType = foodtype.getFoodtypeid();
                tv_type.setText(foodtype.getTypename());
              }
            });
        items.add(item);
      }
      return items;
    }
    return items;
  }

  /**
   * 检查是否全部填写
   */
  private boolean checkAll() {
    // Reports only the first empty required field, in the order name, price, amount, type. The
    // description is optional, and the type is checked through foodType rather than the label
    // text.
    boolean valid = false;
    nameString = et_food_name.getText().toString().trim();
    introduceString = tv_food_instruct.getText().toString().trim();
    priceString = et_price.getText().toString().trim();
    mountString = et_mount.getText().toString().trim();
    typeString = tv_type.getText().toString().trim();

    if (TextUtils.isEmpty(nameString)) {
      CommonUtil.showToast(context, "菜品名不能为空");
    } else if (TextUtils.isEmpty(priceString)) {
      CommonUtil.showToast(context, "菜品价格不能为空");
    } else if (TextUtils.isEmpty(mountString)) {
      CommonUtil.showToast(context, "菜品数量不能为空");
    } else if (TextUtils.isEmpty(foodType)) {
      CommonUtil.showToast(context, "菜品分类不能为空");
    } else {
      valid = true;
    }

    return valid;
  }

  /**
   * Fetches an upload token, then hands imageFile and the token to uploadImgToQiniu. The loading
   * HUD opened here is closed by the later steps or by a failure.
   */
  public void getTokenAndUploadImg() {
    SimpleHUD.showLoadingMessage(context, "正在上传图像...", true);
    String createURL = "http://oms.example/park_web/app/food/user/getQiNiuToken.json";
    DataUtil.requestPost(context, createURL, new DataUtil.OnRequestPostListener() {

      @Override
      public void onResponseSuccess(String response) {
        // parseCode returns "" when the code is not "200" or the JSON is invalid, and the upload
        // is still attempted with that value.
        token = parseCode(response);
        uploadImgToQiniu(imageFile, token);
      }

      @Override
      public void onResponseFail(VolleyError error) {
        SimpleHUD.dismiss();
        CommonUtil.showToast(context, "网络访问异常");
      }

      @Override
      public void noNetwork() {
        CommonUtil.showToast(context, "网络访问异常");
      }

      @Override
      public void onResponseServerFail(String code, String serverMsg) {
        CommonUtil.showToast(context, serverMsg);
      }
    });
  }

  /**
   * Returns the "entity" string only when "code" equals "200"; every other case, including a parse
   * error, yields "".
   */
  public String parseCode(String json) {
    String result = "";
    try {
      JSONObject jsonObject = new JSONObject(json);
      result = jsonObject.getString("code");
      if ("200".equals(result)) {
        return jsonObject.getString("entity");
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return "";
  }

  /**
   * The object key is "/user/" plus the user id plus the formatted current time, e.g. user id 42
   * gives "/user/42/" followed by the timestamp digits, so repeated uploads get distinct keys.
   */
  public void uploadImgToQiniu(File imageFile, String token) {

    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmsssss");// 设置日期格式
    String key = "/user/" + MyApplication.userInfo.getUserid() + "/" + sdf.format(new Date());
    UploadManager uploadManager = new UploadManager();
    // With a null or non-file imageFile no upload starts and no callback runs.
    if ((imageFile != null) && (imageFile.isFile())) {
      uploadManager.put(imageFile, key, token, new UpCompletionHandler() {
        @Override
        public void complete(String key, ResponseInfo info, JSONObject response) {
          MyLog.i("info.toString() : " + info.toString());
          MyLog.i("qiniu图片上传statusCode: " + info.statusCode);
          MyLog.i("qiniu图片上传error: " + info.error);
          MyLog.i("qiniu key:" + key);
          // Any status other than 200 stops the chain here, so no dish is created or updated with
          // a missing key.
          if (info.statusCode != 200) {
            SimpleHUD.dismiss();
            CommonUtil.showToast(context, "上传图像失败");
            return;
          }
          // The key from the callback is what the server later stores for the dish image.
          if ("add".equals(type)) {
            createFood(key);
          } else {
            uploadImg(key);
          }
        }
      }, null);
    }
  }

  /**
   * update图像
   * 
   * @param imagekey
   */
  public void uploadImg(String imagekey) {
    // Replaces the image of the existing dish by id. It neither closes the screen nor sets the
    // change flag; those come from updateFood.
    RequestParams params = new RequestParams("UTF-8");
    params.addQueryStringParameter("foodid", foodBean.getFood().getFoodid());
    params.addQueryStringParameter("imagekey", imagekey);

    String createURL = "http://oms.example/park_web/app/food/dish/replaceFoodImage.json";
    DataUtil.requestService(context, createURL, HttpRequest.HttpMethod.POST, params,
        new DataUtil.OnRequestServiceListener() {

          @Override
          public void onResponseSuccess(String response) {
            SimpleHUD.showSuccessMessage(context, "上传图像成功");

          }

          @Override
          public void onResponseServerFail(String code, String serverMsg) {
            CommonUtil.showToast(context, serverMsg);
          }

          @Override
          public void onResponseFail(HttpException exception, String message) {
            CommonUtil.showToast(context, "网络访问异常");
          }

          @Override
          public void noNetwork() {
            CommonUtil.showToast(context, "网络访问异常");
          }
        });
  }

  private void onChoosePicDialog() {

    // Bottom-anchored, full-width dialog offering camera, gallery or cancel.
    final Dialog dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
    dialog.setContentView(R.layout.touxiang_dialog);
    Window dialogWindow = dialog.getWindow();
    WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
    p.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度自适应
    p.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度铺满
    dialogWindow.setGravity(Gravity.BOTTOM);
    dialogWindow.setAttributes(p);

    dialog.findViewById(R.id.camera_photo).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // A fresh name per capture; it is also the name of the JPEG that onActivityResult writes.
        temp = "temp" + System.currentTimeMillis() + ".png";

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, temp);
        // Inserting an empty MediaStore row yields the URI the camera writes to; it is kept in
        // photoUri because the camera may return no data Intent.
        photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

        startActivityForResult(intent, PHOTOHRAPH);
        dialog.dismiss();

      }
    });

    dialog.findViewById(R.id.uploadLocalPhoto).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // Gallery pick with request code PHOTOZOOM; the chosen image URI comes back in the
        // result's data.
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

  /**
   * Static, so it is shared by all instances of this screen and outlives a single activity object.
   */
  private static Uri photoUri;

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // For a camera result with no usable data, the URI set before launching the camera stands in,
    // so the path lookup below still has a URI.
    if (requestCode == PHOTOHRAPH && resultCode == RESULT_OK && (data == null || data.getData() == null)) {
      data = new Intent().setData(photoUri);// 拍照的图片在设定的输出位置
    }
    if (data != null) {
      // 得到图片的全路径
      if (requestCode > 0 && requestCode < 4) {
        String upLoadphoto = getimgPath(data);
        MyLog.e("getimgPath(data) : " + getimgPath(data));
        try {
          // A null bitmap stops here, before any file is written or state changed.
          Bitmap bitmap = Bimp.revitionImageSize(upLoadphoto);
          if (bitmap == null) {
            return;
          }
          File filePath = new File(Environment.getExternalStorageDirectory(), "/smartPark");
          // Written to a smartPark folder on external storage under the temp name, overwriting an
          // earlier file of the same name.
          File file = new File(filePath.getAbsoluteFile(), "/" + temp);
          if (!filePath.exists()) {
            filePath.mkdir();
          }
          if (!file.exists()) {
            file.createNewFile();
          }
          FileOutputStream out = new FileOutputStream(file);
          if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
            out.flush();
          }
          out.close();
          imageFile = file;
          MyLog.e("imageFile : " + imageFile.getAbsolutePath());
          if (bitmap != null) {
            img_touxiang.setImageBitmap(bitmap);
            // Add mode defers the upload until submit; edit mode uploads at once.
            if ("add".equals(type)) {
              hasImg = true;
            } else {
              getTokenAndUploadImg();
            }
          }
        } catch (IOException e) {
          e.printStackTrace();
        }
      }

      // Result code 30 comes from the description editor, whose text is in the "content" extra.
      if (30 == resultCode) {
        tv_food_instruct.setText(data.getExtras().getString("content"));
      }

    }
  }

  /**
   * 通过Uri获取Path
   */
  public String getimgPath(Intent data) {
    // Resolves a content URI to a file path by reading the MediaStore DATA column of the first row
    // of the query.
    String[] proj = {MediaStore.Images.Media.DATA};
    // 好像是android多媒体数据库的封装接口，具体的看Android文档
    Cursor cursor = managedQuery(data.getData(), proj, null, null, null);
    // 获得用户选择的图片的索引值
    int photocolumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
    // 将光标移至开头 ，这个很重要，不小心很容易引起越界
    cursor.moveToFirst();
    // 最后根据索引值获取图片路径
    String path = cursor.getString(photocolumn);
    return path;
  }

}
