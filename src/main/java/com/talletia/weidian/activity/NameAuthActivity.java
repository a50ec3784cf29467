/*
 * Lets the user enter a real name and an ID number and attach front and back ID photos, then
 * submits them for real-name authentication. The status passed in the "isidentity" extra sets the
 * commit button text and whether the fields can be edited; any non-zero status first loads the
 * saved record to prefill the form. Each photo is uploaded on its own as soon as it is picked, and
 * the returned server path is kept in idCorrectsidePicture or idOppositePicture. Every task
 * reports to mHandler, which dismisses the loading dialog, dispatches on msg.what and finally
 * cancels and clears all task fields. Each run method starts a task only while its field is null,
 * so at most one of each kind is in flight.
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.talletia.weidian.R;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.image.select.BaseSelectActivity;
import com.talletia.weidian.task.GainRealNameAuthenticationTask;
import com.talletia.weidian.task.RealNameAuthenticationTask;
import com.talletia.weidian.task.UploadImageTask;
import com.talletia.weidian.ui.widget.TitleEditView;
import com.talletia.weidian.util.Contents;
import com.talletia.weidian.util.SharedPreferencesUtil;
import com.talletia.weidian.util.ZteUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class NameAuthActivity extends BaseSelectActivity
{
    protected static final String TAG = "NameAuthActivity";
    private static final int PIC_FRONT = 0;
    private static final int PIC_BACK = 1;

    private TitleEditView tev_name;
    private TitleEditView tev_idnum;
    private ImageButton ib_front;
    private ImageButton ib_back;
    private Button btn_commit;
    /**
     * Set to PIC_FRONT or PIC_BACK before the picker opens; the upload result is later stored and
     * displayed according to this value, so it must still hold the button that started the pick.
     */
    private int mSelectPicType;
    private UploadImageTask mUploadImageTask;
    /**
     * Status from the launching intent, defaulting to 0; see handleNameAuthStatus for how each
     * value affects the form.
     */
    private int isidentity = 0;

    private int id = 0;
    private String storemasterguid = "";
    private int identityFlag = 0;
    private String realName = "";
    private String idNum = "";
    private boolean isIdentity = false;
    /**
     * Server-relative image paths, not full URLs; they are sent as they are and prefixed with
     * Contents.PIC_URL_HTTP only for display.
     */
    private String idCorrectsidePicture = "";
    private String idOppositePicture = "";
    
    private RealNameAuthenticationTask realNameAuthenticationTask = null;    
    private GainRealNameAuthenticationTask gainRealNameAuthenticationTask;

    private void stopUploadImgTask()
    {
        if (mUploadImageTask != null)
        {
            mUploadImageTask.cancel(true);
            mUploadImageTask = null;
        }
    }
    
    private void runRealNameAuthenticationTask()
    {
        // A second commit while a submission is running is ignored, because the field is only
        // cleared by stopAllTask.
        if(realNameAuthenticationTask  == null)
        {
            LoadingDialog.showProgressDialog(mContext,mHandler);
            realNameAuthenticationTask = new RealNameAuthenticationTask(mContext,mHandler);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("id", id);
                jsonObject.put("storemasterguid", storemasterguid);
                jsonObject.put("identityFlag", identityFlag);
                jsonObject.put("realName", realName);
                jsonObject.put("idNum", idNum);
                jsonObject.put("isIdentity", isIdentity);
                jsonObject.put("idCorrectsidePicture", idCorrectsidePicture);
                jsonObject.put("idOppositePicture", idOppositePicture);
                
            } catch (JSONException e) {
                
                Log.e(TAG, e.toString());
            }
            realNameAuthenticationTask.execute(jsonObject.toString());
        }
    }
    
    /**
     * Cancels every running task and nulls each field; clearing the fields is what lets the run
     * methods start a new task later.
     */
    protected void stopAllTask() 
    {
        stopUploadImgTask();
        
        if(realNameAuthenticationTask != null)
        {
            realNameAuthenticationTask.cancel(true);
            realNameAuthenticationTask = null;
        }
        if (gainRealNameAuthenticationTask != null)
        {
            gainRealNameAuthenticationTask.cancel(true);
            gainRealNameAuthenticationTask = null;
        }
    }
    
    protected void handleRealNameAuthentication(Object obj) 
    {
        // On success the done screen opens and this activity finishes, so back navigation does not
        // return to the filled form.
        if(handleHttpResult2(obj, false, true))
        {
            startActivity(new Intent(mContext, NameAuthDoneActivity.class));
            finish();
        }
    }
    
    @SuppressLint("NewApi")
    protected void handleGainRealNameAuthentication(Object obj) 
    {
        if(handleHttpResult2(obj, false, false))
        {           
            try {
                JSONObject jo = new JSONObject(obj.toString());
                jo = jo.getJSONObject("Data");
                String str = jo.getString("realName");
                if(!TextUtils.isEmpty(str))
                {
                    tev_name.setText(str);
                }
                str = jo.getString("idNum");
                if(!TextUtils.isEmpty(str))
                {
                    tev_idnum.setText(str);
                }
                id = jo.getInt("id");
                idCorrectsidePicture = jo.getString("idCorrectsidePicture");
                idOppositePicture = jo.getString("idOppositePicture");

                // Images are shown from the full URLs first, because the next two lines cut the
                // strings down to their server-relative part.
                mImageLoader.displayImage(idCorrectsidePicture, ib_front);
                mImageLoader.displayImage(idOppositePicture, ib_back);

                // keep only the server-relative path for resubmission
                idCorrectsidePicture = idCorrectsidePicture.substring(idCorrectsidePicture.indexOf("/upload"));
                // For example, a URL ending in /upload/a.jpg keeps /upload/a.jpg. If "/upload" is
                // missing, indexOf returns -1 and substring throws, and the handler's catch then
                // shows the network-timeout toast.
                idOppositePicture = idOppositePicture.substring(idOppositePicture.indexOf("/upload"));
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_name_auth);
        mContext = this;
        
        // Read before initView and initData, because both use it to choose the form state and
        // whether to load existing data.
        isidentity = getIntent().getIntExtra("isidentity", 0);
        
        initTopView();
        initView();
        initData();
    }

    private void initData()
    {
        // The store id saved in preferences becomes storemasterguid in the submitted JSON.
        storemasterguid = SharedPreferencesUtil.getInstance(mContext).getStringValue("storeid");
        if(isidentity != 0)
        {
            runGainRealNameAuthenticationTask();
        }
    }
    
    private void runGainRealNameAuthenticationTask()
    {
        if(gainRealNameAuthenticationTask  == null)
        {
            LoadingDialog.showProgressDialog(mContext,mHandler);
            gainRealNameAuthenticationTask = new GainRealNameAuthenticationTask(mContext,mHandler);
            gainRealNameAuthenticationTask.execute();
        }
    }

    @Override
    protected void initTopView()
    {
        super.initTopView();
        setTopViewTitleBack(mContext.getResources().getString(R.string.name_auth_title));
    }
    
    
    private void initView()
    {
        tev_name = (TitleEditView)getView(R.id.tev_name);
        tev_idnum = (TitleEditView)getView(R.id.tev_idnum);
        tev_name.getTextView().setMinWidth(ZteUtil.dip2px(mContext, 80));
        tev_idnum.getTextView().setMinWidth(ZteUtil.dip2px(mContext, 80));
        
        ib_front = (ImageButton)getView(R.id.ib_front);
        ib_back = (ImageButton)getView(R.id.ib_back);
        btn_commit =  (Button)getView(R.id.btn_commit);
        
        ib_front.setOnClickListener(this);
        ib_back.setOnClickListener(this);
        btn_commit.setOnClickListener(this);
        
        // Runs after the click listeners are set, since setOnClickListener makes a view clickable
        // again and would undo the setClickable(false) in editEnable.
        handleNameAuthStatus();
    }
    
    private void handleNameAuthStatus()
    {
        // Statuses 1 and 2 lock the form. Statuses 0 and 3, and any unknown value, leave it
        // editable; an unknown value gets the status-0 button text.
        switch(isidentity)
        {
            case 0:
                btn_commit.setText(R.string.name_auth_status0);
                editEnable(true);
            break;
            case 1:
                btn_commit.setText(R.string.name_auth_status1);
                editEnable(false);
            break;
            case 2:
                btn_commit.setText(R.string.name_auth_status2);
                editEnable(false);
            break;
            case 3:
                btn_commit.setText(R.string.name_auth_status3);
                editEnable(true);
            break;
            default:
                btn_commit.setText(R.string.name_auth_status0);
                editEnable(true);
            break;
        }   
    }
    
    private void editEnable(boolean enable)
    {
        tev_name.getEditText().setEnabled(enable);
        tev_idnum.getEditText().setEnabled(enable);
        ib_front.setEnabled(enable);
        ib_back.setEnabled(enable);
        btn_commit.setClickable(enable);
    }

    @Override
    public void onClick(View view)
    {
        super.onClick(view);

        switch (view.getId())
        {
            case R.id.btn_commit:                
                commitNameAuth();            
                break;
            case R.id.ib_front:
                mSelectPicType = PIC_FRONT;
                onSelectPhoto(); 
                break;
            case R.id.ib_back:
                mSelectPicType = PIC_BACK;              
                onSelectPhoto(); 
                break;
            default:
                break;
        }
    }

    /**
     * The checks run in order and only the first missing item is reported. Both photos count as
     * present only after their upload succeeds, or after they are prefilled from the server.
     */
    private void commitNameAuth()
    {
        realName = tev_name.getText();
        idNum = tev_idnum.getText();
        if(TextUtils.isEmpty(realName))
        {
            showToast(R.string.name_auth_realname_null); 
        }
        else if(TextUtils.isEmpty(idNum))
        {
            showToast(R.string.name_auth_idnum_null); 
        }
        else if(TextUtils.isEmpty(idCorrectsidePicture))
        {
            showToast(R.string.name_auth_idnum_photo0_null); 
        }
        else if(TextUtils.isEmpty(idOppositePicture))
        {
            showToast(R.string.name_auth_idnum_photo1_null); 
        }
        else
        {
            runRealNameAuthenticationTask();
        }        
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 8 and RESULT_OK mark a returned photo selection; any other result is passed
        // only to the superclass.
        if (requestCode == 8 && resultCode == Activity.RESULT_OK)
        {

            ArrayList<String> pathList = data.getStringArrayListExtra("select_result");
            String path = "";
            // The selected paths are joined with no separator, so the string equals the file path
            // only when a single image was chosen.
            for (String p : pathList)
            {
                path += p;
            }
            Log.i(TAG, "path = " + path);
            uploadImageSingle(path);
        }
    }

    public void uploadImageSingle(String path)
    {
        Log.e("UploadImageTask", "==path==   " + path);
        // If an upload is already running, a newly picked photo is dropped without being uploaded.
        if (mUploadImageTask == null)
        {
            LoadingDialog.showProgressDialog(mContext, mHandler);
            mUploadImageTask = new UploadImageTask(mContext, mHandler, path, getPathName(path), 14);
            mUploadImageTask.execute();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        stopAllTask();
    }

    Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            try
            {
                // The dialog is dismissed for every message code, including codes that the switch
                // does not handle.
                LoadingDialog.dismissProgressDialog();
                switch (msg.what)
                {
                    case 17:
                        stopUploadImgTask();
                        handleUploadImageResult(msg);
                        break;
                    case 415:
                        handleGainRealNameAuthentication(msg.obj);
                        break;
                    
                    case 414:
                        handleRealNameAuthentication(msg.obj);
                        break;

                    case 221:
                        stopUploadImgTask();
                        Toast.makeText(mContext, getString(R.string.name_auth_commit_photo_fail), Toast.LENGTH_SHORT).show();
                        break;
                    case 0:
                        showToast(getString(R.string.common_network_timeout));
                        break;
                }
            }
            catch (Exception e)
            {
                showToast(getString(R.string.common_network_timeout));
                Log.e(TAG, e.toString());
            }
            finally
            {
                // Runs after every message, so each reply clears every task field, not just the
                // field of the task that sent it.
                stopAllTask();
            }
        }
    };

    private void handleUploadImageResult(Message msg)
    {
        String mStoreLogo = "";
        // A null reply, or the literal "anyType{}", leaves both picture fields unchanged, so the
        // commit check still reports the photo as missing.
        if (msg.obj != null && !msg.obj.equals("anyType{}"))
        {
            JSONObject json;
            try
            {
                json = new JSONObject(msg.obj.toString());
                mStoreLogo = json.getString("path");
                if(mSelectPicType == PIC_FRONT)
                {
                    idCorrectsidePicture = mStoreLogo;
                    mImageLoader.displayImage(Contents.PIC_URL_HTTP + mStoreLogo, ib_front);
                }
                else
                {
                    idOppositePicture = mStoreLogo;
                    mImageLoader.displayImage(Contents.PIC_URL_HTTP + mStoreLogo, ib_back);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

        }
        
        Log.i("fish", "msg.obj:" + msg.obj);
    }

}
