/*
 * Lets the user edit the text of one posted information item. onCreate fills the editor from the
 * "content" extra and keeps the "info_id" extra; the send menu item posts both as JSON through
 * Volley to the archive edit endpoint. When the response has status true, the new text is written
 * into the matching local Information rows, and the activity returns RESULT_OK and finishes; a
 * false status shows a failure snackbar and the screen stays open. A blocking progress dialog
 * spans the request and is dismissed by whichever listener runs.
 */
package com.gallador.mobile.pandumudikpreview;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gallador.api.ApiRequest;
import com.gallador.api.BaseApiRequest;
import com.gallador.api.util.IpGenerator;
import com.gallador.api.volley.util.VolleyUtil;
import com.gallador.db.DatabaseHelper;
import com.gallador.db.contract.InformationContract;
import com.gallador.db.model.Information;
import com.gallador.db.util.RegisterTable;

import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class EditPostActivity extends AppCompatActivity {

    private  static String TAG = EditPostActivity.class.getSimpleName();
    EditText editTextContent;
    /**
     * content is only the initial text, since the request reads the EditText at send time. A
     * missing "info_id" extra leaves infoId null, and org.json drops a key that is put with a null
     * value.
     */
    String content,infoId;
    ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_post);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        progressDialog = new ProgressDialog(this);
        Intent intent = getIntent();
        content = intent.getStringExtra("content");
        infoId = intent.getStringExtra("info_id");
        editTextContent = (EditText)findViewById(R.id.edittext_edit_info);
        editTextContent.setText(content);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit_post, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        switch (id){
            // Home closes without saving, and the send item starts the edit request; both still
            // fall through to super.
            case android.R.id.home:finish();break;
            case R.id.action_send_berbagi_info:doEditInformationVolley();break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void doEditInformationVolley(){
        LinkedList<ApiRequest> apiRequests = new LinkedList<>();

        final HashMap<String,String> params = new HashMap<>();
        final JSONObject paramObject = new JSONObject();
        // The body is built once per send from the current editor text. onResponse reads the same
        // object, so the local rows get exactly the text the server received.
        try {
            paramObject.put("info_id",infoId );
            paramObject.put("content",editTextContent.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        progressDialog.setMessage(getString(R.string.mengubah_informasi));
        // The dialog is indeterminate and not cancelable, so it closes only through the response
        // or error listener below.
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        final Response.Listener<JSONObject> mRequestArchiveResponse = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "result: " + response);
                try {

                    // A missing or non-boolean "status" throws JSONException, which is logged and
                    // leaves the screen open with no message.
                    boolean status = response.getBoolean("status");
                    if (status) {
                        // The archive lists the local information rows: the new text is written
                        // there too, so the reload on RESULT_OK shows it.
                        SQLiteDatabase db = DatabaseHelper.getInstance(getApplicationContext(), RegisterTable.getInstance().getContracts()).getWritableDatabase();
                        // Every local row returned for infoId gets the new text; zero rows means
                        // nothing is updated, yet the edit still counts as a success.
                        for (Information information : new InformationContract().getInformationDetail(db, infoId)) {
                            information.setContents(paramObject.getString("content"));
                            new InformationContract().updateInformation(db, information);
                        }
                        Snackbar.make(findViewById(android.R.id.content), "Info terubah", Snackbar.LENGTH_LONG).show();
                        // RESULT_OK is set only for status true; a false status keeps the activity
                        // open so the user can send again.
                        setResult(RESULT_OK);
                        finish();

                    } else {
                        Snackbar.make(findViewById(android.R.id.content), "Gagal mengubah Info", Snackbar.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                 // Runs on success, on failure and on JSON errors, so the dialog never stays up
                 // after a response.
                 progressDialog.dismiss();
                }

            }
        };


        final Response.ErrorListener mRequestArchiveError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Network or server errors are only logged; the dialog closes and the edited text
                // stays for another try.
                Log.d(TAG, "error 1: " + error.toString());
                progressDialog.dismiss();
            }
        };
        progressDialog.show();
        // The request is described through callbacks that supply the URL, the JSON body, both
        // listeners and a tag.
        final ApiRequest mRequestArchiveRequest = new ApiRequest(new BaseApiRequest.PrepareRequest() {
            @Override
            public String getUrl() {
                // The address is the server base from IpGenerator plus the archive edit path from
                // a string resource.
                return new IpGenerator(EditPostActivity.this).getIp()+getString(R.string.api_post_archive_info_edit);
            }

            @Override
            public JSONObject getJsonRequest() {
               return paramObject;
            }

            @Override
            public Response.Listener<JSONObject> getListener() {
                return mRequestArchiveResponse;
            }

            @Override
            public Response.ErrorListener getErrorListener() {
                return mRequestArchiveError;
            }

            @Override
            public Object getTag() {
                // The tag comes from the volley package's ApiRequest, a different class from the
                // imported com.gallador.api.ApiRequest that carries this request.
                return com.gallador.api.volley.ApiRequest.APILIST.ARCHIVE_EDIT;
            }
        });
        // Queued on the queue held by VolleyUtil; the listeners above fire later, when the
        // response or error arrives.
        VolleyUtil.getInstance(getApplicationContext()).addToRequestQueue(mRequestArchiveRequest);

    }
}
