/*
 * Runs the gallery's main screen: a left list picks one of three categories (all pictures, picture
 * folders, saved pictures), and a grid shows the chosen set. Loaders fill filelist from FileMgmt,
 * or collectlist from the saved-pictures folder, on the calling thread, then send a message so the
 * handler installs a fresh adapter on a later loop pass. The grid holds partlist, a prefix of
 * filelist that starts at up to 12 items and grows by 12 when the user moves down near its end.
 * Opening an item starts ShowPicturesActivity, whose result can restore the selection and reload;
 * storage plug events and the sort buttons also reload the current category.
 */
package cn.com.tortevan.ott.gallery.Activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import cn.com.tortevan.ott.gallery.R;
import cn.com.tortevan.ott.gallery.adapter.CollectPictureAdapter;
import cn.com.tortevan.ott.gallery.adapter.ListViewAdapter;
import cn.com.tortevan.ott.gallery.adapter.PictureAdapter;
import cn.com.tortevan.tcbfilelib.DeviceWatcher;
import cn.com.tortevan.tcbfilelib.FileMgmt;
import cn.com.tortevan.tcbfilelib.TDevice;
import cn.com.tortevan.tcbfilelib.TFile;

import com.bumptech.glide.Glide;
import com.db.android.api.listener.AdListener;
import com.db.android.api.type.SplashAd;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AllPicturesActivity extends GalleryActivity implements ViewSwitcher.ViewFactory, View.OnClickListener {

    private static final String TAG = "AllPicturesActivity";

    private Context mContext = null;
    private Button titleBarasc;
    private Button titleBardesc;

    /**
     * Sort flag: false after the ascending button, true after the descending one; it is passed to
     * the FileMgmt queries and to ShowPicturesActivity.
     */
    private boolean desc = false;

    private ImageButton btnAbout;

    private ListView leftListView;
    private ListViewAdapter leftListAdapter;
    private GridView myGridView;


    /**
     * Grid index restored after ShowPicturesActivity returns and reset to 0 on each category load;
     * onClick and onKeyDown also read filelist at this index to tell whether DIR_PICTURES is
     * showing a folder's files or the folder list.
     */
    private int currentItemFocus = 0;
    /**
     * Last grid position reported by the selection listener; the key listener compares it with 8
     * to decide when to page in more items.
     */
    private int currentItemSelect = 0;

    private SplashAd mDbSplashAd;
    /**
     * 当前显示分类类别 0-所有类型，1-文件夹，2-收藏
     */
    static final int ALL_PICTURES = 0;
    static final int DIR_PICTURES = 1;
    static final int COLLECT_PICTURES = 2;

    /**
     * Holds ALL_PICTURES, DIR_PICTURES or COLLECT_PICTURES and picks which loader a reload uses
     * and how a grid click is handled; opening a folder keeps it at DIR_PICTURES.
     */
    private int tag = 0;

    /**
     * Saved-pictures folder from getCollectPath, set in onCreate before any loader runs.
     */
    private String mCollectPath = null;
    /**
     * Folder whose pictures getfolderFileRunnable lists; set from a folder item's data on click,
     * or from a file's bucketPath when re-sorting.
     */
    private String mfolderPath = null;

    private PictureAdapter myPicAdapter;
    private CollectPictureAdapter myCollectAdapter;

    FileMgmt mFileMgmt = null;
    DeviceWatcher mDeviceWatcher = null;
    /**
     * filelist holds the full result of the last FileMgmt load and templist its raw return value,
     * which may be null. partlist is the part of filelist handed to PictureAdapter, built from
     * filelist's start in order, which is why grid clicks index filelist directly. collectlist
     * holds absolute paths for the saved-pictures view.
     */
    List<TFile> filelist = null;
    List<TFile> templist = null;
    List<TFile> partlist = new ArrayList<TFile>();
    List<String> collectlist = new ArrayList<String>();

    /**
     * backFlag marks a first Back press within the last 5 seconds; removeFlag marks a
     * storage-removal refresh within the last 2 seconds.
     */
    private boolean backFlag = false;
    private boolean removeFlag = false;

    private static final int MSG_LOAD_PICTURE = 0;
    private static final int MSG_LOAD_FOLDER = 1;
    private static final int MSG_LOAD_COLLECT_PICTURE = 2;

    private static final int REQUEST_CODE_READ = 200;

    /**
     * Created during construction on the main thread, so it runs on the UI looper. Loaders send it
     * a message instead of touching the grid, which defers the adapter swap until the current call
     * returns; both picture messages end in setDataToCtrl.
     */
    Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_PICTURE:
                    Log.d(TAG, " Handler MSG_LOAD_PICTURE   ");
                    setDataToCtrl();
                    break;
                case MSG_LOAD_FOLDER:
                    Log.d(TAG, "Handler  MSG_LOAD_FOLDER   ");
                    setDataToCtrl();
                    break;
                case MSG_LOAD_COLLECT_PICTURE:
                    Log.d(TAG, "Handler  MSG_LOAD_COLLECT_PICTURE   ");
                    setDataToCollect();
                    break;
            }
        }
    };

    /**
     * Reloads every picture with the current sort flag. Like the other loaders it is invoked with
     * run() on the caller's thread, not on a worker; a null result leaves filelist empty, and
     * partlist is cleared so setDataToCtrl refills it from index 0.
     */
    private Runnable getAllPictureRunnable = new Runnable() {
        public void run() {
            Log.d(TAG, "initDB  ");
            templist = mFileMgmt.getFileList(0, false, null, null, false, null, null, desc, null, 0, null);
            filelist.clear();
            partlist.clear();
            if(templist!=null){
                filelist.addAll(templist);
            }
            myHandler.sendEmptyMessage(MSG_LOAD_PICTURE);
            Log.d(TAG, "filelist size==    " + filelist.size());
        }
    };

    /**
     * Loads folders rather than pictures; a grid click opens an item in place only when its
     * isDirectory is true.
     */
    private Runnable getFolderRunnable = new Runnable() {
        public void run() {
            templist = mFileMgmt.getDirByFileType(0, false);
            filelist.clear();
            partlist.clear();
            if(templist!=null){
                filelist.addAll(templist);
            }
            Log.d(TAG, "getFoldertDate size==  " + filelist.size());
            myHandler.sendEmptyMessage(MSG_LOAD_FOLDER);
        }
    };

    /**
     * Lists the saved-pictures folder as absolute paths in listFiles order with no sorting, so
     * desc does not change this view. listFiles gives null when the folder is missing or
     * unreadable, which leaves an empty grid.
     */
    private Runnable getCollectRunnable = new Runnable() {
        public void run() {
            Log.d(TAG, "mCollectPath==  " + mCollectPath);
            collectlist.clear();
            File[] files = new File(mCollectPath).listFiles();
            if (files != null) {
                for (File file : files) {
                    String picName = file.getAbsolutePath();
                    Log.d(TAG, "picName==  " + picName);
                    collectlist.add(picName);
                }
            }
            Log.d(TAG, "getCollectData size==  " + collectlist.size());
            myHandler.sendEmptyMessage(MSG_LOAD_COLLECT_PICTURE);
        }
    };

    /**
     * Lists the pictures inside mfolderPath with the current sort flag; tag stays DIR_PICTURES, so
     * the Back key and sort buttons detect this state by the item at currentItemFocus not being a
     * directory.
     */
    private Runnable getfolderFileRunnable = new Runnable() {
        public void run() {
            Log.d(TAG, "folderPath==  " + mfolderPath);
            templist = mFileMgmt.getFileList(0, false, null, mfolderPath, false, null, null, desc, null, 0, null);
            filelist.clear();
            partlist.clear();
            if(templist!=null){
                filelist.addAll(templist);
            }
            Log.d(TAG, "folderFil size==  " + filelist.size());
            myHandler.sendEmptyMessage(MSG_LOAD_PICTURE);

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_pictures);

        // Fixed before the first load because getCollectRunnable reads this path.
        mCollectPath = getCollectPath();

        mContext = this;
        mFileMgmt = FileMgmt.getInstance(this);
        mDeviceWatcher = DeviceWatcher.getInstance(this);
        // filelist must exist before getALLDB, which runs a loader at once when read permission is
        // already held.
        filelist = new ArrayList<TFile>();
        initView();

        getALLDB();
        initCtrl();

        // Opens the splash ad; onDestroy clears it.
        dangbeiAdShow();
    }

    /**
     * If the read permission is already granted, pictures load at once. Otherwise they load only
     * from onRequestPermissionsResult. In the rationale branch a toast explains the request first.
     */
    private void requestReadPermission() {
        Log.d(TAG, ">>>requestReadPermission  ");

        //检查权限（NEED_PERMISSION）是否被授权 PackageManager.PERMISSION_GRANTED表示同意授权
        if (ContextCompat.checkSelfPermission(AllPicturesActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            //用户已经拒绝过一次，再次弹出权限申请对话框需要给用户一个解释
            if (ActivityCompat.shouldShowRequestPermissionRationale(AllPicturesActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Log.d(TAG,"您已禁止该权限，需要重新开启  ");
                Toast.makeText(mContext, R.string.get_new_authority, Toast.LENGTH_SHORT).show();
            }
            //申请权限
            Log.d(TAG, "requestReadPermission  ");
            ActivityCompat.requestPermissions(AllPicturesActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_READ);
        } else {
            Log.d(TAG, "permission ");
            getAllPictureRunnable.run();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_READ:

                // A denial, or an empty result when the request is cancelled, shows a toast and
                // closes the screen, as nothing can be listed without read access.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    getAllPictureRunnable.run();

                } else {
                    Toast.makeText(AllPicturesActivity.this, R.string.fobidden_exstorage, Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取外部存储下的收藏目录 TUIGalleryFolder，不存在时创建
     */
    public String getCollectPath() {
        // If the folder cannot be created the path is still returned, and the collect loader then
        // finds nothing to list.
        File sdDir = new File(Environment.getExternalStorageDirectory(), "TUIGalleryFolder");
        if (!sdDir.exists()) {
            sdDir.mkdir();
        }
        Log.d(TAG, "外部存储路径1：" + sdDir.toString());
        return sdDir.toString();
    }

    /**
     * Supplies each child when this activity serves as a ViewSwitcher factory: a black, full-size
     * ImageView cropped to fill.
     */
    @Override
    public View makeView() {

        ImageView imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        return imageView;
    }

    /**
     * getALLDB, getDir and getCollectData reset the restore index to 0 before loading; getALLDB
     * passes through the permission check on every call.
     */
    private void getALLDB() {
        Log.d(TAG, "getALLDB  ");
        currentItemFocus = 0;
        requestReadPermission();
    }

    private void getDir() {
        currentItemFocus = 0;
        getFolderRunnable.run();
    }

    private void getCollectData() {
        currentItemFocus = 0;
        getCollectRunnable.run();
    }

    private void initView() {
        titleBarasc = (Button) findViewById(R.id.titleBarasc);
        titleBardesc = (Button) findViewById(R.id.titleBardes);

        leftListView = (ListView) findViewById(R.id.leftList);

        btnAbout = (ImageButton) findViewById(R.id.about);
        titleBarasc.setOnClickListener(AllPicturesActivity.this);

        titleBardesc.setOnClickListener(AllPicturesActivity.this);

        myGridView = (GridView) findViewById(R.id.gridView);

        leftListAdapter = new ListViewAdapter(this);
        leftListView.setAdapter(leftListAdapter);

        btnAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(AllPicturesActivity.this, AboutActivity.class);
                startActivity(intent);
            }

        });
    }

    private void initCtrl() {
        leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Row 0 shows all pictures, row 1 the folder list, row 2 saved pictures.
                // setSelectItem receives tag, which matches the row because the category constants
                // are 0 to 2; other rows leave tag unchanged but still repaint the highlight.
                if (i == 0) {
                    tag = ALL_PICTURES;
                    getALLDB();
                } else if (i == 1) {
                    tag = DIR_PICTURES;
                    getDir();
                } else if (i == 2) {
                    tag = COLLECT_PICTURES;
                    getCollectData();
                }
                ListViewAdapter ad = (ListViewAdapter) adapterView.getAdapter();
                ad.setSelectItem(tag);
                ad.notifyDataSetChanged();
            }
        });

        myGridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                Log.d(TAG, "onItemSelected  " + position);
                currentItemSelect = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        myGridView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keycode, KeyEvent keyEvent) {
                // Acts on key down only and returns false, so the grid still moves its selection.
                // Every key press drops Glide's memory cache; Down pages in more items once the
                // selection is at index 8 or beyond and filelist still holds items not yet in
                // partlist.
                if(keyEvent.getAction()== KeyEvent.ACTION_DOWN){
                    Glide.get(mContext).clearMemory();
                    if(keycode==KeyEvent.KEYCODE_DPAD_DOWN){
                        if(currentItemSelect>=8&&partlist.size()<filelist.size()){
                            loadMoreData();
                        }
                    }
                }
                return false;
            }
        });

        myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Log.d(TAG, "setOnItemClickListener  " + i);
                // The tag test comes first, so filelist is not indexed in COLLECT_PICTURES, where
                // the grid shows collectlist. A folder opens in place; a file inside a folder
                // falls through to the last branch. Saved pictures pass their folder path, the
                // others the item's bucketPath, along with sort flag, category and clicked
                // position, under request code 0.
                if (tag == DIR_PICTURES&&filelist.get(i).isDirectory) {
                    mfolderPath = filelist.get(i).data;
                    getfolderFileRunnable.run();
                } else if (tag == COLLECT_PICTURES) {
                    Intent intent = new Intent(mContext, ShowPicturesActivity.class);
                    intent.putExtra("listpath", mCollectPath);
                    intent.putExtra("desc", desc);
                    intent.putExtra("listtype", tag);
                    intent.putExtra("position", i);
                    startActivityForResult(intent, 0);
                } else {
                    Intent intent = new Intent(mContext, ShowPicturesActivity.class);
                    intent.putExtra("listpath", filelist.get(i).bucketPath);
                    intent.putExtra("desc", desc);
                    intent.putExtra("listtype", tag);
                    intent.putExtra("position", i);
                    startActivityForResult(intent, 0);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult ");
        // Drops Glide's memory cache on every return, whatever the result code.
        Glide.get(this).clearMemory();
        if (resultCode == RESULT_OK) {
            // "focus" restores the grid selection, and "change" reloads the current category. In
            // DIR_PICTURES that reload goes back to the folder list, at its first folder. The
            // selection is posted so that it follows a reload's deferred adapter swap.
            currentItemFocus = data.getIntExtra("focus", 0);
            boolean changeflag = data.getBooleanExtra("change", false);
            if (changeflag) {
                if (tag == ALL_PICTURES) {
                    getAllPictureRunnable.run();
                } else if (tag == DIR_PICTURES) {
                    getDir();
                } else if (tag == COLLECT_PICTURES) {
                    tag = COLLECT_PICTURES;
                    getCollectRunnable.run();
                }
            }
            myHandler.post(new Runnable() {
                public void run() {
                    myGridView.setSelection(currentItemFocus);
                }
            });
            Log.d(TAG, "onActivityResult  currentItemFocus=== " + currentItemFocus);
        }
    }

    /**
     * Appends the next batch of at most 12 items from filelist to partlist and refreshes the grid
     * in place. For 30 files: 12 shown, then 30-12=18 left gives 12 more (24), then 30-24=6 gives
     * the last 6, after which the key listener stops calling here.
     */
    private void loadMoreData() {
        if (myPicAdapter != null && filelist != null) {
            List<TFile> ttlist = new ArrayList<TFile>();
            int total = partlist.size();
            int loadnum;
            if (filelist.size() - total < 12) {
                loadnum = filelist.size() - total;
            } else {
                loadnum = 12;
            }
            for (int i = 0; i < loadnum; i++) {
                ttlist.add(i, filelist.get(i + total));
            }
            partlist.addAll(ttlist);
            Log.d(TAG, "loadMoreData partlist" + partlist.size());
            myPicAdapter.notifyDataSetChanged();
        }
    }

    private void setDataToCtrl() {
        Log.d(TAG, "setDataToCtrl ");

        // Clearing myPicAdapter first means each call builds a new PictureAdapter over the first
        // 12 items of filelist (fewer for a shorter list) and sets it on the grid. Items are
        // inserted from index 0, so this relies on the loader having emptied partlist just before.
        myPicAdapter = null;
        if (myPicAdapter == null && filelist != null) {
            int loadnum;
            if (filelist.size() < 12) {
                loadnum = filelist.size();
            } else {
                loadnum = 12;
            }
            for (int i = 0; i < loadnum; i++) {
                partlist.add(i, filelist.get(i));
            }
            Log.d(TAG, "setDataToCtrl partlist1===" + partlist.size());
            myPicAdapter = new PictureAdapter(this, partlist);
            myGridView.setAdapter(myPicAdapter);
        } else if (myPicAdapter != null && filelist != null) {
            int loadnum;
            if (filelist.size() < 12) {
                loadnum = filelist.size();
            } else {
                loadnum = 12;
            }
            for (int i = 0; i < loadnum; i++) {
                partlist.add(i, filelist.get(i));
            }
            Log.d(TAG, "setDataToCtrl partlist2===" + partlist.size());
            myPicAdapter.notifyDataSetChanged();
            myGridView.setSelection(currentItemFocus);
        }
    }

    private void setDataToCollect() {
        Log.d(TAG, "setDataToCollect ");
        // Builds a new CollectPictureAdapter over the whole collectlist on each call; saved
        // pictures are not paged in batches of 12.
        myCollectAdapter = null;
        if (myCollectAdapter == null && collectlist != null) {
            Log.d(TAG, "setDataToCtrl collectlist===" + collectlist.size());
            myCollectAdapter = new CollectPictureAdapter(this, collectlist);
            myGridView.setAdapter(myCollectAdapter);
        } else if (myCollectAdapter != null && collectlist != null) {
            Log.d(TAG, "collectlist===" + collectlist.size());
            myCollectAdapter.notifyDataSetChanged();
            myGridView.setSelection(currentItemFocus);
        }
    }

    @Override
    public void onClick(View view) {
        // Both sort buttons set desc and reload the current view. In DIR_PICTURES they act only
        // while a folder's files are shown, reloading that folder through the item's bucketPath;
        // on the folder list nothing reloads. For saved pictures the folder is read again and desc
        // only reaches ShowPicturesActivity.
        switch (view.getId()) {
            case R.id.titleBarasc:
                desc = false;
                if (tag == ALL_PICTURES) {
                    getALLDB();
                } else if (tag == DIR_PICTURES&&!filelist.isEmpty()&&!filelist.get(currentItemFocus).isDirectory) {
                    mfolderPath = filelist.get(currentItemFocus).bucketPath;
                    getfolderFileRunnable.run();
                } else if (tag == COLLECT_PICTURES) {
                    getCollectData();
                }
                break;
            case R.id.titleBardes:
                desc = true;
                if (tag == ALL_PICTURES) {
                    getALLDB();
                } else if (tag == DIR_PICTURES&&!filelist.isEmpty()&&!filelist.get(currentItemFocus).isDirectory) {
                    mfolderPath = filelist.get(currentItemFocus).bucketPath;
                    getfolderFileRunnable.run();
                } else if (tag == COLLECT_PICTURES) {
                    getCollectData();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Watching starts and the listener is set again on every resume; watching stops only in
        // onDestroy, not in onPause.
        mDeviceWatcher.startWatch();
        // 监听U盘热插拔
        mDeviceWatcher.SetOnDeviceChangeListener(new DeviceWatcher.DeviceChangeListener() {
            @Override
            public void onDeviceChange(boolean remove, TDevice device) {
                if (remove) {
                    Log.d(TAG, "remove true   ");
                    // 移除时在 2 秒内只处理一次
                    if (!removeFlag) {
                        removeFlag = true;
                        if (tag == ALL_PICTURES) {
                            getALLDB();
                        } else if (tag == DIR_PICTURES) {
                            Log.d(TAG, "remove DIR_PICTURES   ");
                            getDir();
                        } else if (tag == COLLECT_PICTURES) {
                            Log.d(TAG, "remove COLLECT_PICTURES   ");
                            getCollectData();
                        }
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                removeFlag = false;
                            }
                        }, 2000);
                    }
                } else {
                    Log.d(TAG, "remove  false u盘插入");
                    // 插入后延迟 5 秒再刷新当前分类
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (tag == ALL_PICTURES) {
                                getALLDB();
                            } else if (tag == DIR_PICTURES) {
                                getDir();
                            } else if (tag == COLLECT_PICTURES) {
                                tag = COLLECT_PICTURES;
                                getCollectData();
                            }
                        }
                    }, 5000);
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
        // Stops the storage watcher started in onResume and clears the splash ad.
        mDeviceWatcher.stopWatch();
        dangbeiAdClear();
    }

    private void dangbeiAdShow() {
        mDbSplashAd = new SplashAd(this);
        // Each callback only defers to the listener's default, so ad events change nothing on this
        // screen.
        mDbSplashAd.setmListener(new AdListener() {

            @Override
            public void onAdCloseed() {
                super.onAdCloseed();
            }

            @Override
            public void onAdOpened(boolean b) {
                super.onAdOpened(b);
            }

            @Override
            public void onAdScreenEnd(String s, int i) {
                super.onAdScreenEnd(s, i);
            }

            @Override
            public void onAdClick() {
                super.onAdClick();
            }
        });

        mDbSplashAd.open(true);
    }

    private void dangbeiAdClear() {
        mDbSplashAd.onClear();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back inside a folder (item at currentItemFocus not a directory) returns to the
            // folder list and refocuses the grid. Elsewhere the first press shows a toast and is
            // consumed, and a second press within 5 seconds finishes the activity. Other keys
            // return false without reaching the superclass.
            if (tag == DIR_PICTURES && !filelist.isEmpty() && !filelist.get(currentItemFocus).isDirectory) {
                getDir();
                myGridView.requestFocus();
            } else {
                if (!backFlag) {
                    Toast.makeText(this, R.string.back_again, Toast.LENGTH_SHORT).show();
                    backFlag = true;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            backFlag = false;
                        }
                    }, 5000);
                    return true;
                } else {
                    finish();
                }
            }
        }

        return false;
    }
}
