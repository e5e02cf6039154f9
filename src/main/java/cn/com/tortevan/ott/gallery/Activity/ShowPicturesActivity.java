/*
 * Shows one list of pictures in a full-screen pager, and the launching intent picks the list:
 * every picture, the pictures under one folder path, or the collected copies kept in a folder on
 * external storage. onCreate reads the extras, then getPicturesRunnable loads the list and posts
 * an OK or FAIL message to myHandler. On OK, refreshPicData builds the pager; on FAIL, the screen
 * returns to its caller. The menu key shows two popups whose buttons delete or collect the current
 * picture; collecting copies the file into the collect folder under its MD5 hex name, and later
 * checks find it by that name. mCurrentItem is the shared index into whichever list is active, and
 * it goes back to the caller with changeFlag in the result intent.
 */
package cn.com.tortevan.ott.gallery.Activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.tortevan.ott.gallery.R;
import cn.com.tortevan.ott.gallery.adapter.mPagerAdapter;
import cn.com.tortevan.tcbfilelib.DeviceWatcher;
import cn.com.tortevan.tcbfilelib.FileMgmt;
import cn.com.tortevan.tcbfilelib.TDevice;
import cn.com.tortevan.tcbfilelib.TFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class ShowPicturesActivity extends GalleryActivity {

    private static final String TAG = "ShowPicturesActivity";

    private ViewPager mViewPager;
    private PercentRelativeLayout pop_up;
    private PercentRelativeLayout pop_down;
    private TextView imageName;
    private TextView imageArea;
    private TextView imageSize;
    private TextView imageAreaTitle;
    private TextView imageSizeTitle;
    private mPagerAdapter myPageAdapter;
    private ArrayList<View> viewList;
    private FileMgmt mFileMgmt = null;
    /**
     * Sort direction passed to both getFileList calls; read from the "desc" extra, false when
     * absent.
     */
    private boolean desc = false;
    /**
     * Chooses which list is loaded; any value other than ALL_PICTURES and COLLECT_PICTURES loads
     * the pictures of mListPath.
     */
    private int listtype = -1;
    private Button btnDelete;
    private Button btnCollection;
    private static final int REQUEST_CODE_WRITE = 201;
    /**
     * Index of the shown picture into mPicList, or into collectlist in collection mode; starts at
     * the "position" extra and is returned to the caller as "focus".
     */
    private int mCurrentItem = 0;
    List<TFile> mPicList = null;
    /**
     * Absolute paths of the files in the collect folder, filled only by getCollectFile.
     */
    List<String> collectlist  = new ArrayList<String>();
    private String mCollectPath = null;
    private static final int MSG_GET_PIC_OK = 0;
    private static final int MSG_GET_PIC_FAIL = 1;
    /**
     * Set once the write permission is found already granted, so initView stops calling
     * requestWritePermission.
     */
    boolean request = false;
    /**
     * Returned to the caller as the "change" extra; set after any deletion and after a collection
     * toggle in folder view.
     */
    boolean changeFlag = false;
    private View item;
    DeviceWatcher mDeviceWatcher = null;
    /**
     * Folder whose pictures are listed when listtype selects neither all pictures nor the
     * collection.
     */
    private String mListPath;

    /**
     * Created while the activity is built, so its messages are handled on the main looper after
     * the current callback returns. FAIL sets the same result as the back key and then finishes.
     */
    Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GET_PIC_OK:
                    refreshPicData();
                    break;
                case MSG_GET_PIC_FAIL:
                    Intent intent = new Intent();
                    intent.putExtra("focus", mCurrentItem);
                    intent.putExtra("change", changeFlag);
                    ShowPicturesActivity.this.setResult(RESULT_OK, intent);
                    Log.d(TAG,"back  mCurrentItem==" +mCurrentItem);
                    finish();
                default:
                    break;
            }
        }
    };

    /**
     * Invoked directly with run(), not on a worker thread, so the file queries block the caller
     * and only the outcome is deferred through myHandler. A null or empty result in any mode sends
     * FAIL, which closes the screen.
     */
    private Runnable getPicturesRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG,"initDB  ");

            // All pictures, the collected pictures, or otherwise the pictures of mListPath
            if (listtype == AllPicturesActivity.ALL_PICTURES) {
                // Differs from the folder query below only by passing null where that one passes
                // mListPath.
                mPicList = mFileMgmt.getFileList(0, false,null, null,false, null, null, desc,null, 0, null);
                if (mPicList ==null || mPicList.isEmpty()) {
                    myHandler.sendEmptyMessage(MSG_GET_PIC_FAIL);
                } else {
                    myHandler.sendEmptyMessage(MSG_GET_PIC_OK);
                    Log.d(TAG,"mPicList size==  " +mPicList.size());
                }
            }else if(listtype == AllPicturesActivity.COLLECT_PICTURES){
                getCollectFile();

                if (collectlist==null ||  collectlist.isEmpty()) {
                    myHandler.sendEmptyMessage(MSG_GET_PIC_FAIL);
                } else {
                    myHandler.sendEmptyMessage(MSG_GET_PIC_OK);
                    Log.d(TAG,"runnable collectlist size==  " +collectlist.size());
                }
            } else {
                mPicList = mFileMgmt.getFileList(0, false,null, mListPath,false, null, null, desc,null, 0, null);

                if ( mPicList == null ||  mPicList.isEmpty()) {
                    myHandler.sendEmptyMessage(MSG_GET_PIC_FAIL);
                }else{
                    myHandler.sendEmptyMessage(MSG_GET_PIC_OK);
                    Log.d(TAG,"mPicList size==  " +mPicList.size());
                }
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_pictures);

        // The launcher passes the folder, sort order, list type and starting index as extras.
        mListPath = getIntent().getStringExtra("listpath");
        desc =  getIntent().getBooleanExtra("desc",false);

        listtype =  getIntent().getIntExtra("listtype", -1);
        mCurrentItem = getIntent().getIntExtra("position",0);
        Log.d(TAG,"GET rlistpath=="+mListPath);
        Log.d(TAG,"GET listtype=="+listtype);

        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        pop_up = (PercentRelativeLayout) findViewById(R.id.popup_up);
        pop_down= (PercentRelativeLayout) findViewById(R.id.popup_down);
        imageName = (TextView) findViewById(R.id.text_pic_nameContent1);
        imageSize = (TextView) findViewById(R.id.text_pic_sizeContent1);
        imageArea= (TextView) findViewById(R.id.text_pic_areaContent1);
        imageSizeTitle = (TextView) findViewById(R.id.text_pic_size);
        imageAreaTitle = (TextView) findViewById(R.id.text_pic_area);
        btnDelete= (Button) findViewById(R.id.btn_delete1);
        btnCollection= (Button) findViewById(R.id.btn_collection1);

        viewList =new ArrayList<View>();

        mFileMgmt = FileMgmt.getInstance(this);
        mDeviceWatcher = DeviceWatcher.getInstance(this);
        mPicList = new ArrayList<TFile>();
        // Must come before the load, because getCollectFile and the collected-name checks list
        // this folder.
        mCollectPath =getCollectPath();
        // The load runs here synchronously; the pager is filled only later, when myHandler handles
        // the message.
        getPicturesRunnable.run();
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // mCurrentItem follows the position that onPageScrolled reports; onPageSelected
                // leaves it untouched.
                mCurrentItem = position;
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Returns the collect folder path under the external storage root, creating that one directory
     * if it is absent; the path is returned whether or not mkdir succeeds.
     */
    public String getCollectPath(){
        File sdDir = new File(Environment.getExternalStorageDirectory(), "TUIGalleryFolder");
        Log.d(TAG,"外部存储路径："+ Environment.getExternalStorageDirectory());
        if (!sdDir.exists()) {
            sdDir.mkdir();
        }
        Log.d(TAG,"外部存储路径1："+ sdDir.toString());
        return sdDir.toString();
    }
    @Override
    protected void onResume() {
        super.onResume();
        mDeviceWatcher.startWatch();
        // Registered again on each resume; the removal of any device finishes the screen, and an
        // added device is ignored.
        mDeviceWatcher.SetOnDeviceChangeListener(new DeviceWatcher.DeviceChangeListener() {
            @Override
            public void onDeviceChange(boolean remove, TDevice device) {
                if (remove) {
                    Log.d(TAG,"remove true   ");
                    //USB已被拔出
                    ShowPicturesActivity.this.finish();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Asks for confirmation before deleting the current picture. On confirm the file is removed
     * from the library or the collect folder, and mCurrentItem steps back one: deleting index 3
     * leaves 2, while index 0 stays 0. The list is then reloaded, and if it is now empty the
     * screen finishes with its result.
     */
    private void dialog_delete(){
        DialogInterface.OnClickListener dialogOnclickListener=new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:// 取消操作
                        dialog.dismiss();
                        break;
                    case DialogInterface.BUTTON_POSITIVE:// 确认删除操作

                        if(listtype != AllPicturesActivity.COLLECT_PICTURES){
                            mFileMgmt.delete(mPicList.get(mCurrentItem).data);
                        }else {
                            deleteCollectFile();
                        }
                        Toast.makeText(ShowPicturesActivity.this, R.string.deleted, Toast.LENGTH_SHORT).show();
                        changeFlag = true;
                        if(mCurrentItem > 0)
                            --mCurrentItem;
                        getPicturesRunnable.run();
                        break;
                    default:
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.prompt);
        builder.setMessage(R.string.delete_info);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setPositiveButton(R.string.confirm, dialogOnclickListener);
        builder.setNegativeButton(R.string.cancel, dialogOnclickListener);
        builder.create().show();
    }
    /**
     * Back first hides both popups when the lower one is shown; otherwise it returns focus and
     * change to the caller, as MSG_GET_PIC_FAIL does. Returns false for every key, so no key is
     * reported as handled.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:

                if(pop_down.getVisibility() == View.VISIBLE){
                    pop_down.setVisibility(View.INVISIBLE);
                    pop_up.setVisibility(View.INVISIBLE);
                }else{
                    Intent intent = new Intent();
                    intent.putExtra("focus", mCurrentItem);
                    intent.putExtra("change", changeFlag);
                    ShowPicturesActivity.this.setResult(RESULT_OK, intent);
                    Log.d(TAG,"back  mCurrentItem==" +mCurrentItem);
                    finish();
                }
                break;
        }
        return false;
    }
    /**
     * Disables both buttons while the request is pending and enables them when the permission is
     * already granted; the answer arrives in onRequestPermissionsResult. The rationale toast only
     * adds an explanation and does not stop the request.
     */
    private void requestWritePermission() {
        Log.d(TAG,">>>requestWritePermission  ");
        if (ContextCompat.checkSelfPermission(this,
                //判断是否具有文件写权限
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            //判断是否需要向用户解释为什么需要申请该权限
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(this,R.string.get_new_authority,Toast.LENGTH_SHORT).show();
            }
            //请求权限
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_CODE_WRITE);

            btnCollection.setClickable(false);
            btnDelete.setClickable(false);
        } else {
            Log.d(TAG,"permission ");
            request = true;
            btnCollection.setClickable(true);
            btnDelete.setClickable(true);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,  String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        switch (requestCode) {
            case REQUEST_CODE_WRITE:
                //如果请求被取消，那么结果数组将是空的。
                //如果用户授予权限，另外返回结果为PackageManager。PERMISSION_GRANTED
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Granting re-enables the buttons but leaves request false, so the next
                    // initView checks again and then takes the granted branch, which sets it.
                    btnCollection.setClickable(true);
                    btnDelete.setClickable(true);
                } else {// 没有获取到权限，做特殊处理
                    // Refusal closes the screen, since delete and collect both write to storage.
                    Toast.makeText(this,R.string.fobidden_exstorage,Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            default:
                break;
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.d(TAG,"onCreateOptionsMenu   ");
        showPopWindow();
        return false;
    }

    /**
     * Focus goes to the collect button first; initView may move it to delete in collection mode
     * and fills the labels for mCurrentItem.
     */
    void showPopWindow(){
        Log.d(TAG," showPopWindow==");
            pop_down.setVisibility(View.VISIBLE);
            pop_up.setVisibility(View.VISIBLE);
            btnCollection.requestFocus();
            initView();
    }
    /**
     * Fills the popups for mCurrentItem and rebinds both buttons; it runs each time the popups
     * open, so the labels follow the current page.
     */
    void initView(){

        if(listtype == AllPicturesActivity.COLLECT_PICTURES){
           // Hidden here because the collection handler reads mPicList, which stays the empty list
           // set in onCreate for the collection.
           btnCollection.setVisibility(View.INVISIBLE);
            btnDelete.requestFocus();
            imageName.setText(collectlist.get(mCurrentItem));
            imageAreaTitle.setVisibility(View.INVISIBLE);
            imageSizeTitle.setVisibility(View.INVISIBLE);
        }

        else {
            // A picture counts as collected when a file named by its MD5 exists in the collect
            // folder, and then the label offers to undo the collection.
            if(getCollectedName(mPicList.get(mCurrentItem).data)!=null && (listtype != AllPicturesActivity.COLLECT_PICTURES)){
                Log.d(TAG,"init btn   ");
                btnCollection.setText(R.string.finish_collection);
            }
            else{
            btnCollection.setText(R.string.collection);
        }

            imageName.setText(mPicList.get(mCurrentItem).title);
            // A zero width or height leaves no dimensions to show, so the row is hidden; otherwise
            // a width of 1920 and a height of 1080 show as 1920x1080.
            if(mPicList.get(mCurrentItem).width ==0 || mPicList.get(mCurrentItem).height == 0){
                imageAreaTitle.setVisibility(View.INVISIBLE);
                imageArea.setVisibility(View.INVISIBLE);
            }else {
                String temp = String.valueOf(mPicList.get(mCurrentItem).width) + "x" + String.valueOf(mPicList.get(mCurrentItem).height);
                imageArea.setText(temp);
                imageAreaTitle.setVisibility(View.VISIBLE);
                imageArea.setVisibility(View.VISIBLE);
            }
            // Converts bytes to megabytes with two decimals: 3,145,728 bytes gives 3.00MB and
            // 524,288 gives 0.50MB.
            double dd =  mPicList.get(mCurrentItem).size /1024.00 /1024.00;
            String temp = String.format("%.2f",dd);
            imageSize.setText(temp+"MB");
        }

        btnDelete.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                dialog_delete();
            }
        });
        btnCollection.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Log.d(TAG,"onClick ");
                // In folder view a collection change counts as a change the caller must know
                // about. Deletion always sets changeFlag.
                if(listtype == AllPicturesActivity.DIR_PICTURES){
                    changeFlag =true;
                }
                // A collected picture has its copy removed; otherwise a copy is made, and the
                // label changes after a copy only when collectFile returns true.
                if(getCollectedName(mPicList.get(mCurrentItem).data)!=null){
                    Log.d(TAG,"cancel col   ");
                    cancelCollectFile();
                    Toast.makeText(ShowPicturesActivity.this, R.string.cancel_collection, Toast.LENGTH_SHORT).show();
                    btnCollection.setText(R.string.collection);
                }
                else if(collectFile()){
                    Toast.makeText(ShowPicturesActivity.this, R.string.finish_collection, Toast.LENGTH_SHORT).show();
                    btnCollection.setText(R.string.finish_collection);
                }

            }
        });
        // After the listeners, since setting one makes a button clickable again.
        if(! request){
            requestWritePermission();
        }
  }

    /**
     * Returns the MD5 name when a file of that name is in the collect folder, else null. Content
     * decides, not path, so two identical pictures share one collected copy.
     */
    String getCollectedName(String pic){
        String md5 = getFileMD5(pic);
        File[] files = new File(mCollectPath).listFiles();
        Log.d(TAG,"md5=pic="+pic);
        Log.d(TAG,"md5=="+md5);
        // listFiles is null when the collect folder is missing, and md5 is null when the picture is.
        if (files == null) {
            return null;
        }
        for (File file : files) {
            if (file.getName().equals(md5)) {
               return md5;
            }
        }
        return null;
    }

    /**
     * Hashes the file in 1024-byte chunks and returns the digest as lower-case hex via BigInteger,
     * which drops leading zero digits. Returns null for a path that is not a regular file, or when
     * reading fails before the digest is made.
     */
    public static String getFileMD5(String path) {
        String s =null;
        File file = new File(path);

        if (file.isFile()) {
            MessageDigest digest ;
            FileInputStream in = null;
            byte buffer[] = new byte[1024];
            int len ;
            try {
                digest = MessageDigest.getInstance("MD5");
                in = new FileInputStream(file);
                while ((len = in.read(buffer, 0, 1024)) != -1) {
                    digest.update(buffer, 0, len);
                }
                in.close();
                s = new BigInteger(1, digest.digest()).toString(16);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    if (in != null) in.close();
                } catch (Exception ignored) {
                }
                return s;
            }
            return s;
        } else {
            return null;
        }

    }
    /** Returns false when the copy fails, for example when the collect folder is missing. */
    private  boolean collectFile() {
        // The copy is named by its content hash so getCollectedName and cancelCollectFile can find
        // it from the source picture alone; an existing file of that name is overwritten.
        String md5 = getFileMD5(mPicList.get(mCurrentItem).data);
        File fromFile = new File(mPicList.get(mCurrentItem).data);
        File toFile = new File(mCollectPath+"/"+md5);

        FileInputStream fosfrom = null;
        FileOutputStream fosto = null;
        try {
            fosfrom = new FileInputStream(fromFile);
            fosto = new FileOutputStream(toFile);
            byte[] bt = new byte[1024];
            int c;
            // Copies in 1024-byte blocks until read returns -1 at the end of the file.
            while ((c = fosfrom.read(bt)) > 0) {
                fosto.write(bt, 0, c);
            }
            //关闭输入输出流
            fosfrom.close();
            fosto.close();
            return true;
        } catch (Exception e) {
            Log.e("readfile", e.getMessage());
            try {
                if (fosfrom != null) fosfrom.close();
                if (fosto != null) fosto.close();
            } catch (Exception ignored) {
            }
            return false;
        }
    }
    /**
     * Deletes every collect-folder entry whose name equals the current picture's hash.
     */
    private void cancelCollectFile(){
        String md5 = getFileMD5(mPicList.get(mCurrentItem).data);
        File files[] = new File(mCollectPath).listFiles();

        for(File file : files){
            if(md5.equals(file.getName())){
               file.delete();
            }
        }

    }
    /**
     * collectlist holds absolute paths, so matching uses getAbsolutePath rather than the file name
     * that cancelCollectFile compares.
     */
    private void deleteCollectFile(){
        String mfile = collectlist.get(mCurrentItem);
        File files[] = new File(mCollectPath).listFiles();

        for(File file : files){
            if(mfile.equals(file.getAbsolutePath())){
                file.delete();
            }
        }

    }
    /**
     * Rebuilds collectlist from the folder listing in whatever order listFiles returns;
     * mCurrentItem indexes into this order.
     */
    private void  getCollectFile(){
        File files[] = new File(mCollectPath).listFiles();
        collectlist.clear();
        for (File file : files) {
            String picName = file.getAbsolutePath();
            collectlist.add(picName);
        }
        Log.d(TAG,"getCollectFile collectlist size "+collectlist.size());
    }
    /**
     * Rebuilds the pager from scratch with a new adapter over plain paths, then restores
     * mCurrentItem; after each deletion it runs again through the reload.
     */
    void refreshPicData() {
        // Keeps one page alive on each side of the current one, with a 10-pixel gap between pages.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setPageMargin(10);
        List<String> pathList =new ArrayList<String>();
        if(listtype == AllPicturesActivity.COLLECT_PICTURES){
            Log.d(TAG,"collectlist SIZE=="+collectlist.size());
            pathList.addAll(collectlist);
        }else {
            Log.d(TAG,"mPicList SIZE=="+mPicList.size());
            for(int i =0;i<mPicList.size();i++){
                pathList.add(mPicList.get(i).data);
            }
        }


        myPageAdapter = new mPagerAdapter(this, pathList);
        mViewPager.setAdapter(myPageAdapter);
        mViewPager.setCurrentItem(mCurrentItem);
    }

}
