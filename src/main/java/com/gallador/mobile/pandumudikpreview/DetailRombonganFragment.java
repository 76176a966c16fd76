/*
 * Shows one travel group ("rombongan"): its name, its member list and each member's last known
 * position. The group's rows and positions come from SQLite and from the network. onCreateView
 * starts three loads: a background read of the group detail, a Volley request for positions, and a
 * background read of the stored positions. Results arrive in handleMessage as message codes 12, 13
 * and 14, and code 14 in turn starts the member load (13), so the list adapter is built only after
 * positions are in memory. Many fields are static so the static dialog classes and static request
 * methods can reach them. Those fields belong to whichever instance ran onAttach and onCreate
 * last, so both must run before any static method is called.
 */
package com.gallador.mobile.pandumudikpreview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gallador.api.BaseApiRequest;
import com.gallador.api.util.IpGenerator;
import com.gallador.api.volley.ApiRequest;
import com.gallador.api.volley.util.VolleyUtil;
import com.gallador.db.DatabaseHelper;
import com.gallador.db.contract.RombonganContract;
import com.gallador.db.contract.RombonganMemberContract;
import com.gallador.db.contract.TrackingContract;
import com.gallador.db.model.Rombongan;
import com.gallador.db.model.RombonganMember;
import com.gallador.db.model.RombonganTracking;
import com.gallador.db.util.RegisterTable;
import com.gallador.login.session.Session;
import com.gallador.mobile.chat.util.SessionChat;
import com.gallador.mobile.pandumudikpreview.adapter.AdapterDetailRombongan;
import com.gallador.mobile.pandumudikpreview.ui.HelperListView;
import com.gallador.mobile.pandumudikpreview.util.AsyncTask;
import com.gallador.mobile.pandumudikpreview.util.CustomDateUtils;
import com.gallador.mobile.pandumudikpreview.util.HelperRombonganThread;
import com.gallador.mobile.pandumudikpreview.util.MemberListener;
import com.gallador.mobile.pandumudikpreview.util.MyAsyncHttpClient;
import com.google.android.gms.gcm.GcmPubSub;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Handler.Callback so the helper threads can hand results back through handleMessage.
 * It implements OnRefreshListener so a swipe gesture re-requests positions from the server.
 */
public class DetailRombonganFragment extends Fragment implements Handler.Callback, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "DetailRombonganFragment";
    /**
     * One request code serves both the map-info activity and the add-member activity. In
     * onActivityResult, a RESULT_OK from either one leads to a re-fetch of groups and stored
     * positions.
     */
    private static final int REQUEST_UPDATE = 1;
    private static final int REQUEST_LEAVE  = 2;
    /**
     * Upper bound on the member list size, checked before the add-member screen opens. For
     * example, with 5 members loaded, 5 >= 5, so a notice is shown instead of starting the
     * activity.
     */
    public static final int MAX_ALLOWED_MEMBER = 5;
    TextView namaRombongan;
    TextView jumlahMember;

    ListView ld;
    /**
     * Static so that Snackbars raised from the static dialogs and the static request callbacks
     * have a view to attach to. It holds the layout inflated by the most recent onCreateView.
     */
    static View rootView;
    ImageButton editNamaRombongan;
    ImageButton addMember;
    SwipeRefreshLayout swipeContent;
    View btnInfoMap;

    /**
     * Set in onCreate. UpdateRombongan and SaveRombongan pass it as the callback when they reload
     * the group detail after writing to the database.
     */
    static DetailRombonganFragment detailRombonganFragment;
    /**
     * A writable database opened in onCreate. It is shared by the helper threads and by all three
     * background tasks in this class.
     */
    private static SQLiteDatabase db;
    /**
     * Captured in onAttach. The static load methods and request builders use it to get the
     * application context, strings and the host address.
     */
    static Activity mActivity;
    /**
     * The group id read from the fragment arguments. Every load, request and topic name in this
     * class is keyed by it.
     */
    static String idRombongan;
    /**
     * Set to this fragment in onAttach. It lets the static member-delete dialog and the tracking
     * save task route their reloads back to handleMessage.
     */
    static Handler.Callback callback;

    private Menu menuBar;
    /**
     * The signed-in user's id from Session. It is compared against moderatorId to decide which
     * actions are offered.
     */
    static String userId;
    /**
     * Filled in when the member list arrives (case 13), from the member whose moderator flag is 1.
     * The rename button, the options menu and the adapter all compare userId against it, so they
     * follow the most recently loaded list.
     */
    String moderatorId     = "";

    /**
     * One progress dialog is shared by every network action. Each action sets its own message,
     * indeterminate mode and cancelability before showing it.
     */
    static ProgressDialog progressDialog;
    AdapterDetailRombongan adapterDetailRombongan;

    ArrayList<Rombongan> rombonganArrayList;
    /**
     * Backing list of the adapter. The member limit check and the delete and track click handlers
     * also index into it by list position.
     */
    ArrayList<RombonganMember> rombonganMemberArrayList;
    /**
     * Positions copied in during case 14. The same list object is passed to the adapter and to the
     * map screen, so clearing and refilling it updates both.
     */
    ArrayList<RombonganTracking> rombonganTrackings;

    /**
     * Static so the geocoding response in the static detail dialog can find the dialog currently
     * on screen and append the street address to it.
     */
    private static DialogFragment dialogInfoDetail;

    /**
     * Runs before onCreate and onCreateView, so the activity and callback references are set
     * before any load is started.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
        callback = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        detailRombonganFragment         = this;
        // Opens the database once per fragment creation. The helper threads and background tasks
        // reuse this handle through the static db field.
        db = DatabaseHelper.getInstance(getActivity(), RegisterTable.getInstance().getContracts()).getWritableDatabase();
        rombonganArrayList              = new ArrayList<>();
        rombonganMemberArrayList        = new ArrayList<>();

        // The fragment must be created with arguments holding "id_rombongan". Otherwise
        // getArguments() yields null and this line throws.
        idRombongan = getArguments().getString("id_rombongan");

        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu would not be called, and the
        // delete, leave and reload items would never appear.
        setHasOptionsMenu(true);
        rombonganTrackings = new ArrayList<>();

        // Replaces the shared static dialog with one bound to this fragment's activity, so later
        // shows appear on the current screen.
        progressDialog = new ProgressDialog(getActivity());
        userId = Session.getInstance(getContext().getApplicationContext()).getUserId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_detail_rombongan, container, false);

        btnInfoMap = rootView.findViewById(R.id.InfoMap);
        // Opens the map screen with the positions loaded so far and the group id. A RESULT_OK from
        // that screen later triggers a re-fetch through REQUEST_UPDATE.
        btnInfoMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent m = new Intent(getActivity(),MapInfoRombonganActivity.class);
                m.putParcelableArrayListExtra("trackings",rombonganTrackings);
                m.putExtra("id_rombongan",idRombongan);
                startActivityForResult(m,REQUEST_UPDATE);
            }
        });

        swipeContent = (SwipeRefreshLayout)
                rootView.findViewById(R.id.swipe_container_rombongan_info);
        // A swipe calls onRefresh, which delays one second and then re-requests positions. The
        // spinner is stopped in that request's response or error path.
        swipeContent.setOnRefreshListener(this);

        editNamaRombongan   = (ImageButton) rootView.findViewById(R.id.imageButtonEditNamaRombongan);
        addMember           = (ImageButton) rootView.findViewById(R.id.imageButtonAddMember);
        namaRombongan       = (TextView) rootView.findViewById(R.id.textViewNamaRombongan);
        jumlahMember        = (TextView) rootView.findViewById(R.id.textViewJumlahMember);
        // Renaming is limited to the moderator. The dialog receives the current displayed name so
        // the input starts prefilled, and other users get a notice instead.
        editNamaRombongan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userId.equals(moderatorId)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("previous_name", namaRombongan.getText().toString());
                    DialogFragment newFragment = new DialogEditRombongan();
                    newFragment.setArguments(bundle);
                    newFragment.show(getActivity().getSupportFragmentManager(), "EditRombongan");
                } else {
                    Snackbar.make(rootView, "Hanya moderator yang bisa mengganti nama", Snackbar.LENGTH_LONG).show();
                }

            }
        });

        // Refuses to open the add-member screen once the loaded list has reached
        // MAX_ALLOWED_MEMBER. Otherwise it opens the screen with the group id and waits for a
        // RESULT_OK.
        addMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(rombonganMemberArrayList.size() >= MAX_ALLOWED_MEMBER){
                    Snackbar.make(rootView,R.string.max_member_notice,Snackbar.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(getActivity(), TambahMemberRombonganActivity.class);
                    intent.putExtra("idRombongan", idRombongan);
                    startActivityForResult(intent, REQUEST_UPDATE);
                }
            }
        });

        ld = (ListView) rootView.findViewById(R.id.listViewDetail);
        // Lets focusable views inside each row receive focus and clicks. The adapter's row buttons
        // drive delete and track actions through MemberListener.
        ld.setItemsCanFocus(true);

        System.out.println("KE CREATE DETAIL LAGI");
        // The order matters. The detail thread fills the title (12). The Volley request fetches
        // fresh positions, saves them and reloads info. The info read (14) then starts the member
        // read (13), so the adapter gets built with positions present.
        loadRombonganDetail(this);
        doRequestTrackingVolley();
        loadRombonganInfo(this);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_detail_rombongan, menu);
    }

    /**
     * Keeps the menu in menuBar so case 13 can hide items later. A moderator sees "delete group"
     * but not "leave group", and other users see the reverse.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menuBar = menu;
        if (!userId.equals(moderatorId)) {
            menu.findItem(R.id.action_hapus_rombongan).setVisible(false);
        } else {
            menu.findItem(R.id.action_keluar_rombongan).setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reload re-requests positions with the spinner. Delete and leave each open a confirmation
        // dialog, and the network call happens only on its positive button.
        int id = item.getItemId();
        switch (id){
            case R.id.action_reload_info_rombongan:
                doRequestTrackingWithLoading();
                break;
            case R.id.action_hapus_rombongan:
                showDeleteRombonganDialog();
                break;
            case R.id.action_keluar_rombongan:
                showLeaveRombonganDialog();
            default:
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts a helper thread with the detail action and this group id. Per handleMessage, the
     * callback receives the result as message 12 carrying a Rombongan.
     */
    private static void loadRombonganDetail(Handler.Callback callback) {
        HelperRombonganThread helper = new HelperRombonganThread(mActivity.getApplicationContext(), callback, "com.gallador.mobile.pandumudikpreview.LOAD_ROMBONGAN_DETAIL",db);
        helper.setRombonganId(idRombongan);
        helper.start();

        Log.d(TAG, "loadRombonganDetail: TAHAP KE 1");
    }

    /**
     * Starts the member-list action on a helper thread, whose result is handled as message 13 with
     * an ArrayList of RombonganMember. Any exception while starting it is printed rather than
     * thrown, so callers continue.
     */
    private static void loadRombonganMember(Context mActivity, Handler.Callback callback) {
        try {
            HelperRombonganThread helper = new HelperRombonganThread(mActivity.getApplicationContext(), callback, "com.gallador.mobile.pandumudikpreview.LOAD_ROMBONGAN_MEMBER_LIST",db);
            helper.setRombonganId(idRombongan);
            helper.start();
        } catch (Exception x) {
            System.out.println("SERING ERROR BARU DISINI DETAIL ROM FRAGMENT");
            x.printStackTrace();
        }

        Log.d(TAG, "loadRombonganDetail: TAHAP KE 2");
    }

    /**
     * Starts the stored-positions action on a helper thread. Its result is handled as message 14,
     * which in turn calls loadRombonganMember.
     */
    private static void loadRombonganInfo(Handler.Callback callback) {
        HelperRombonganThread helper = new HelperRombonganThread(mActivity.getApplicationContext(), callback, "com.gallador.mobile.pandumudikpreview.LOAD_ROMBONGAN_INFO",db);
        helper.setRombonganId(idRombongan);
        helper.start();

        Log.d(TAG, "loadRombonganDetail: TAHAP KE 3");
    }

    /**
     * Dispatches on message.what. Each case casts message.obj to the type its action produces, and
     * it touches views, so the fragment's views must still exist when a message arrives.
     */
    @Override
    public boolean handleMessage(Message message) {
        switch (message.what){
            case 12: //LOAD_ROMBONGAN_DETAIL
                Rombongan rombongan = (Rombongan)message.obj;
                // Shows the group name both in the header text and as the activity title.
                namaRombongan.setText(rombongan.getRombonganName());
                getActivity().setTitle(rombongan.getRombonganName());
                break;
            case 13: //LOAD_ROMBONGAN_MEMBER_LIST
                try {
                    ArrayList<RombonganMember> members = (ArrayList<RombonganMember>) message.obj;
                    // Resets the label to the members resource string, then appends the count only
                    // when members exist. For example, 3 members gives the label followed by "
                    // (3)".
                    jumlahMember.setText(getResources().getString(R.string.anggota));
                    if (members.size() > 0) {
                        jumlahMember.append(" ("+members.size()+")");
                        // Clears before copying so a reload replaces the list instead of appending
                        // duplicates.
                        rombonganMemberArrayList.clear();
                        for (RombonganMember member : members) {
                            rombonganMemberArrayList.add(member);
                            // Records the moderator's id. A non-moderator loses the rename and add
                            // buttons and the delete menu item, while the moderator loses the
                            // leave item. The options menu is then invalidated so
                            // onPrepareOptionsMenu runs again with the new moderatorId.
                            if (member.getIsModerator() == 1) {
                                moderatorId = member.getUserId();
                                if (!userId.equals(moderatorId)) {
                                    editNamaRombongan.setVisibility(View.INVISIBLE);
                                    addMember.setVisibility(View.INVISIBLE);
                                    if (menuBar != null && menuBar.findItem(R.id.action_hapus_rombongan) != null) menuBar.findItem(R.id.action_hapus_rombongan).setVisible(false);
                                } else if (menuBar != null && menuBar.findItem(R.id.action_keluar_rombongan) != null) {
                                    menuBar.findItem(R.id.action_keluar_rombongan).setVisible(false);
                                }
                                getActivity().invalidateOptionsMenu();
                            }
                        }

                        // A new adapter is built on every member load. It gets the shared
                        // positions list, the member list and a moderator flag computed from the
                        // id just found.
                        adapterDetailRombongan = new AdapterDetailRombongan(getActivity().getSupportFragmentManager(), rombonganTrackings, rombonganMemberArrayList, getActivity(), userId.equals(moderatorId), new MemberListener() {
                            @Override
                            public void onDeleteClick(int position) {
                                // The adapter's position indexes rombonganMemberArrayList
                                // directly. The member's user id and group id are handed to the
                                // delete confirmation dialog.
                                RombonganMember member = rombonganMemberArrayList.get(position);
                                // Create an instance of the dialog fragment and show it
                                DialogFragment newFragment = new DialogDeleteMemberRombongan();
                                Bundle args = new Bundle();
                                args.putString("member_id", member.getUserId());
                                args.putString("rombongan_id", member.getRombonganId());
                                newFragment.setArguments(args);
                                newFragment.show(getFragmentManager(), "delete member");
                            }

                            @Override
                            public void onAddClick(int position) {

                            }

                            @Override
                            public void onTrackClick(int position) {
                                // Looks up positions whose user id matches the clicked member and
                                // opens one detail dialog per match. If a member has no position,
                                // nothing opens. Any exception shows a wait notice.
                                try {
                                    RombonganMember member = rombonganMemberArrayList.get(position);
                                    for(RombonganTracking item : rombonganTrackings){
                                        if(member.getUserId().equals(item.getUserId())){
                                            Bundle bundle = new Bundle();
                                            bundle.putParcelable("tracking",item);
                                            dialogInfoDetail = new DialogDetailInfoRombongan();
                                            dialogInfoDetail.setArguments(bundle);
                                            dialogInfoDetail.show(getActivity().getSupportFragmentManager(),"DetailAnggotaRombongan");

                                        }
                                    }
                                }catch (Exception e){
                                    Snackbar.make(rootView,"Mohon tunggu sebentar",Snackbar.LENGTH_LONG).show();
                                }
                            }
                        });
                        ld.setAdapter(adapterDetailRombongan);
                    } else {
                        rombonganMemberArrayList.clear();
                    }

                    adapterDetailRombongan.notifyDataSetChanged();
                    // Runs after every member update so the list view is passed to HelperListView
                    // with its new contents.
                    HelperListView.getListViewSize(ld);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case 14: //LOAD_ROMBONGAN_INFO
                ArrayList<RombonganTracking> trackings = (ArrayList<RombonganTracking>)message.obj;
                // The shared list is refilled in place. The adapter and the map intent keep
                // referring to this same object.
                rombonganTrackings.clear();
                System.out.println("LOAD ROMBONGAN KE LOAD "+trackings.size());
                // The map button is shown only when at least one position exists. For example, an
                // empty result hides it with GONE so it takes no space.
                if (trackings.size() > 0) {
                    for (RombonganTracking tracking : trackings) {
                        rombonganTrackings.add(tracking);
                    }
                    btnInfoMap.setVisibility(View.VISIBLE);
                }else{
                    btnInfoMap.setVisibility(View.GONE);
                }
                // Chains the member load after positions are in memory. The adapter built in case
                // 13 can then match members to positions.
                loadRombonganMember(getContext(), this);
                break;
        }

        // Returning false tells the Handler that this callback did not consume the message, so the
        // Handler's own handleMessage also runs.
        return false;
    }

    @Override
    public void onRefresh() {
        // Waits 1000 ms before re-requesting positions. The refresh spinner stays visible until
        // the response or error callback clears it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doRequestTrackingVolley();
            }
        },1000);
    }

    public void showDeleteRombonganDialog() {
        DialogFragment dialog = new DialogDeleteRombongan();
        dialog.show(getFragmentManager(), "DialogDeleteRombongan");
    }

    public void showLeaveRombonganDialog() {
        DialogFragment dialog = new DialogLeaveRombongan();
        dialog.show(getFragmentManager(), "DialogLeaveRombongan");
    }

    @SuppressLint("ValidFragment")
    public static class DialogLeaveRombongan extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Dialog);
            builder.setMessage(R.string.keluar_rombongan_konfirmasi)
                    .setPositiveButton(R.string.ya, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            doLeaveRombonganVolley(getFragmentManager());
                        }
                    })
                    .setNegativeButton(R.string.tidak, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            return builder.create();
        }
    }

    @SuppressLint("ValidFragment")
    public static class DialogDeleteRombongan extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Dialog);
            builder.setMessage(R.string.hapus_rombongan_konfirmasi)
                    .setPositiveButton(R.string.ya, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            doDeleteRombonganVolley(getContext(), getFragmentManager());
                        }
                    })
                    .setNegativeButton(R.string.tidak, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            return builder.create();
        }
    }

    @SuppressLint("ValidFragment")
    public static class DialogEditRombongan extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Dialog);
            // Get the layout inflater
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View dialogRmb = inflater.inflate(R.layout.dialog_add_rombongan, null);
            final TextInputEditText rmb = (TextInputEditText) dialogRmb.findViewById(R.id.namaRmb);
            rmb.setText(getArguments().getString("previous_name"));
            builder.setView(dialogRmb)
                    .setPositiveButton("Simpan", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            String textRmb = rmb.getText().toString();
                            // Only a completely empty field is rejected, with a Snackbar on the
                            // shared rootView. Any other text, including spaces, is sent as the
                            // new name.
                            if (textRmb.equals("")) {
                                Snackbar.make(rootView, "Nama harus diisi", Snackbar.LENGTH_LONG).show();
                            } else {
                                doEditRombonganVolley(textRmb);
                            }
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            return builder.create();
        }
    }

    @SuppressLint("ValidFragment")
    public static class DialogDeleteMemberRombongan extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Dialog);
            LayoutInflater inflater = getActivity().getLayoutInflater();
            final String memberId = getArguments().getString("member_id");
            final String rombonganId = getArguments().getString("rombongan_id");
            builder.setView(inflater.inflate(R.layout.dialog_delete_member_rombongan, null))
                    .setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            doDeleteMemberVolley(callback, getContext(), memberId, rombonganId);
                        }
                    })
                    .setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            return builder.create();
        }
    }

    @SuppressLint("ValidFragment")
    public static class DialogDetailInfoRombongan extends DialogFragment {
        AlertDialog dialog;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Dialog);
            LayoutInflater inflater = getActivity().getLayoutInflater();

            final RombonganTracking tracking = getArguments().getParcelable("tracking");

            View dialogDetail = inflater.inflate(R.layout.dialog_rombongan_info_detail,null);
            TextView nama = (TextView)dialogDetail.findViewById(R.id.textViewNamaRombonganInfoDetail);
            TextView waktu = (TextView)dialogDetail.findViewById(R.id.textViewTimeRombonganInfoDetail);
            TextView lokasi = (TextView)dialogDetail.findViewById(R.id.textViewLocationLatLngRombonganInfoDetail);

            nama.setText(tracking.getName());
            // The stored tracking time is treated as seconds and multiplied by 1000 to get
            // milliseconds. For example, "1500000000" becomes 1500000000000. A non-numeric value
            // makes parseLong throw.
            waktu.setText(CustomDateUtils.getExactDateLongIndonesia(Long.parseLong(tracking.getTrackingTime())*1000));
            lokasi.setText(tracking.getLat()+", "+tracking.getLng());

            // Not cancelable, so only the neutral close button dismisses the dialog.
            builder.setView(dialogDetail).setTitle(getString(R.string.posisi_terakhir))
            .setCancelable(false)
            .setNeutralButton(R.string.tutup, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });

            dialog = builder.create();
            // Runs after the dialog is built, so the response callbacks can reach its button and
            // text view. Non-numeric coordinates make parseDouble throw here.
            getStreetName(Double.parseDouble(tracking.getLat()), Double.parseDouble(tracking.getLng()));
            return dialog;
        }

        private void getStreetName(double latitude, double longitude) {
            // The request goes to a geocoding path on the host from IpGenerator, with the
            // coordinates as "lat,lng" and the language set to "id".
            final String url = new IpGenerator(getContext()).getIp() + "/maps/api/geocode/json?latlng="+latitude+","+longitude+"&sensor=true&language=id";
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            com.gallador.api.ApiRequest apiRequest = new com.gallador.api.ApiRequest(new BaseApiRequest.PrepareRequest() {
                @Override
                public String getUrl() {
                    return url;
                }

                @Override
                public JSONObject getJsonRequest() {
                    return null;
                }

                @Override
                public Response.Listener<JSONObject> getListener() {

                    return new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            String textAddress = "";
                            try {
                                JSONArray json = response.getJSONArray("results");
                                // Checks each result's "types" array by searching its JSON text
                                // for a quoted name. For example, ["route"] serialises to text
                                // containing "\"route\"", and the quotes keep names that merely
                                // contain "route" from matching.
                                for(int i=0;i < json.length();i++){
                                    JSONObject eachObject = json.getJSONObject(i);
                                    JSONArray arrayType = eachObject.getJSONArray("types");

                                    if(arrayType.toString().contains("\"route\"") || arrayType.toString().contains("\"street_address\"")){
                                        // Only "route" and "street_address" results change what
                                        // the user sees. Each such result appends one more line to
                                        // the coordinates text, and only if the detail dialog is
                                        // still showing.
                                        textAddress = eachObject.getString("formatted_address");
                                        if (dialogInfoDetail != null && dialogInfoDetail.getDialog() != null && dialogInfoDetail.getDialog().isShowing()) {
                                            final TextView locDes = (TextView)dialogInfoDetail.getDialog().findViewById(R.id.textViewLocationLatLngRombonganInfoDetail);
                                            locDes.append("\n"+textAddress);
                                        }
                                    }else if(arrayType.toString().contains("\"postal_code\"")){
                                        // For postal code, administrative area, country and
                                        // single-"political" results, the first address
                                        // component's long name is read into the local text. The
                                        // dialog is not touched.
                                        textAddress = eachObject.getJSONArray("address_components").getJSONObject(0).getString("long_name");
                                    } else if (arrayType.toString().contains("\"administrative_area_level_3\"")){
                                        textAddress = eachObject.getJSONArray("address_components").getJSONObject(0).getString("long_name");
                                    }else if(arrayType.toString().contains("\"administrative_area_level_2\"")){
                                        textAddress = eachObject.getJSONArray("address_components").getJSONObject(0).getString("long_name");
                                    }else if(arrayType.toString().contains("\"administrative_area_level_1\"")){
                                        textAddress = eachObject.getJSONArray("address_components").getJSONObject(0).getString("long_name");
                                    }else if(arrayType.toString().contains("\"country\"")){
                                        textAddress = eachObject.getJSONArray("address_components").getJSONObject(0).getString("long_name");
                                    }else if(arrayType.length()==1 && arrayType.toString().contains("\"political\"")){
                                        textAddress = eachObject.getJSONArray("address_components").getJSONObject(0).getString("long_name");
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Runs after every parsed response, including one that failed JSON
                            // parsing, so the close button ends up enabled.
                            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setEnabled(true);
                        }
                    };
                }

                @Override
                public Response.ErrorListener getErrorListener() {
                    return new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A failed lookup also enables the close button, so the dialog can
                            // still be dismissed.
                            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setEnabled(true);
                        }
                    };
                }

                @Override
                public Object getTag() {
                    // Uses the request URL itself as the Volley tag.
                    return getUrl();
                }
            });
            VolleyUtil.getInstance(getContext()).addToRequestQueue(apiRequest);
        }
    }

    @SuppressLint("ValidFragment")
    public static class DialogNoticeDeleteRombongan extends DialogFragment {
        AlertDialog alertDialog;
        boolean success = false;
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The "success" argument decides both the message and whether the activity result is
            // set. It defaults to false when absent.
            success = getArguments().getBoolean("success", false);
            String message = getString(R.string.menghapus_rombongan_notice_failed);

            if (success) {
                message = getString(R.string.menghapus_rombongan_notice_success);
                Intent intent = new Intent();
                intent.putExtra("id_rombongan", idRombongan);
                getActivity().setResult(Activity.RESULT_OK, intent);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Dialog);
            builder.setMessage(message)
                    .setCancelable(false)
                    .setNeutralButton(R.string.tutup, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (success) {
                                dialogInterface.dismiss();
                                getActivity().finish();
                            } else {
                                dialogInterface.dismiss();
                            }

                        }
                    });
            alertDialog = builder.create();
            // Both flags are set so that back presses and outside touches do not dismiss the
            // notice. The close button is the only exit, which keeps the success path to finish().
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            return alertDialog;
        }
    }

    @SuppressLint("ValidFragment")
    public static class DialogNoticeLeaveRombongan extends DialogFragment {
        AlertDialog alertDialog;
        boolean success = false;
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            success = getArguments().getBoolean("success", false);
            String message = getString(R.string.keluar_rombongan_notice_failed);

            if (success) {
                message = getString(R.string.keluar_rombongan_notice_success);
                Intent intent = new Intent();
                intent.putExtra("id_rombongan", idRombongan);
                getActivity().setResult(Activity.RESULT_OK, intent);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Dialog);
            builder.setMessage(message)
                    .setCancelable(false)
                    .setNeutralButton(R.string.tutup, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (success) {
                                dialogInterface.dismiss();
                                getActivity().finish();
                            } else {
                                dialogInterface.dismiss();
                            }

                        }
                    });
            alertDialog = builder.create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            return alertDialog;
        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Sends group_id and group_name to the edit endpoint. When the response has status true, it
     * rebuilds a Rombongan from "data", converting both timestamps. UpdateRombongan then writes it
     * to the database and reloads the detail, refreshing the title.
     */
    public static void doEditRombonganVolley(final String groupName) {
        progressDialog.setMessage(mActivity.getString(R.string.editing_rombongan));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("group_id", idRombongan);
            paramObject.put("group_name", groupName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Response.Listener<JSONObject> mRombonganEditResponse = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "result: " + response);
                JSONObject jsonObject = response;
                try {
                    // A false status or a missing field shows the failure Snackbar. The finally
                    // block dismisses the progress dialog on every parsed response.
                    if(jsonObject.getBoolean("status")){
                        JSONObject data = jsonObject.getJSONObject("data");
                        String rombonganId = data.getString("id");
                        String rombonganName = data.getString("group_name");
                        String createdBy = data.getString("create_by");
                        String createdTime = CustomDateUtils.createTimestampFromDate(data.getString("created_time"));
                        String updatedTime = CustomDateUtils.createTimestampFromDate(data.getString("updated_time"));

                        Rombongan rombongan = new Rombongan();
                        rombongan.setRombonganId(rombonganId);
                        rombongan.setRombonganName(rombonganName);
                        rombongan.setCreatedBy(createdBy);
                        rombongan.setCreatedTime(createdTime);
                        rombongan.setUpdatedTime(updatedTime);

                        new UpdateRombongan(detailRombonganFragment, rombongan).execute("rombongan");
                    }else {
                        Snackbar.make(rootView, R.string.gagal_melakukan_permintaan, Snackbar.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Snackbar.make(rootView, R.string.gagal_melakukan_permintaan, Snackbar.LENGTH_LONG).show();
                }finally {
                    progressDialog.dismiss();
                }

            }
        };

        // Network or server errors dismiss the progress dialog and show the same failure Snackbar
        // as a false status.
        Response.ErrorListener mRombonganEditError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "error 1: " + error.toString());
                progressDialog.dismiss();
                Snackbar.make(rootView, R.string.gagal_melakukan_permintaan, Snackbar.LENGTH_LONG).show();
            }
        };

        // Shown before the request is queued, so it is visible while the request is in flight.
        // Both listeners dismiss it.
        progressDialog.show();
        com.gallador.api.ApiRequest mRombonganEditRequest = new com.gallador.api.ApiRequest(new BaseApiRequest.PrepareRequest() {
            @Override
            public String getUrl() {
                // The URL is the host from IpGenerator followed by the path in the edit-endpoint
                // string resource.
                return new IpGenerator(mActivity).getIp()+ mActivity.getString(R.string.api_post_rombongan_edit);
            }

            @Override
            public JSONObject getJsonRequest() {
                return paramObject;
            }

            @Override
            public Response.Listener<JSONObject> getListener() {
                return mRombonganEditResponse;
            }

            @Override
            public Response.ErrorListener getErrorListener() {
                return mRombonganEditError;
            }

            @Override
            public Object getTag() {
                return ApiRequest.APILIST.ROMBONGAN_EDIT;
            }
        });
        VolleyUtil.getInstance(mActivity).addToRequestQueue(mRombonganEditRequest);
    }

    /**
     * Sends the current user, the group and a status value of "-2" to the member-status endpoint.
     * It then shows a notice through the given fragment manager.
     */
    public static void doLeaveRombonganVolley(final FragmentManager manager) {
        new LinkedList<RombonganMember>();
        new HashMap<String, String>();
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("group_id", idRombongan);
            paramObject.put("user_id", userId);
            paramObject.put("status", "-2");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        progressDialog.setMessage(mActivity.getString(R.string.keluar_rombongan));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

        Response.Listener<JSONObject> mLeaveRombonganResponse = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "result: " + response);
                progressDialog.dismiss();
                JSONObject jsonObject = response;
                try {
                    Bundle args = new Bundle();
                    DialogFragment dialog = new DialogNoticeLeaveRombongan();
                    // On status true, it unsubscribes this device from the group's topic on a
                    // background thread. Either way, a notice carrying the success flag is shown.
                    if(jsonObject.getBoolean("status")){
                        args.putBoolean("success", true);
                        LeaveRombonganHelper lh = new LeaveRombonganHelper(mActivity, idRombongan);
                        lh.start();
                    } else {
                        args.putBoolean("success", false);
                    }
                    dialog.setArguments(args);
                    dialog.show(manager, "DialogNoticeLeaveRombongan");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        // Network errors dismiss the progress dialog and show the failure Snackbar on the shared
        // rootView.
        Response.ErrorListener mLeaveRombonganError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "error 1: " + error.toString());
                progressDialog.dismiss();
                Snackbar.make(rootView, R.string.gagal_melakukan_permintaan, Snackbar.LENGTH_LONG).show();
            }
        };

        progressDialog.show();
        com.gallador.api.ApiRequest mLeaveRombonganRequest = new com.gallador.api.ApiRequest(new BaseApiRequest.PrepareRequest() {
            @Override
            public String getUrl() {
                return new IpGenerator(mActivity).getIp()+ mActivity.getString(R.string.api_post_rombongan_member_stat);
            }

            @Override
            public JSONObject getJsonRequest() {
                return paramObject;
            }

            @Override
            public Response.Listener<JSONObject> getListener() {
                return mLeaveRombonganResponse;
            }

            @Override
            public Response.ErrorListener getErrorListener() {
                return mLeaveRombonganError;
            }

            @Override
            public Object getTag() {
                return ApiRequest.APILIST.ROMBONGAN_MEMBER_STAT;
            }
        });
        VolleyUtil.getInstance(mActivity).addToRequestQueue(mLeaveRombonganRequest);

    }

    /**
     * Deletes the group through the factory-built request for the group-delete entry of APILIST.
     * The group id goes in the "AddParams" map entry, and the response is a string parsed into
     * JSON.
     */
    public static void doDeleteRombonganVolley(final Context context, final FragmentManager fragmentManager) {
        HashMap<String, String> params = new HashMap<String, String>();

        progressDialog.setMessage(context.getString(R.string.menghapus_rombongan));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

        String paramString = idRombongan;

        params.put("AddParams", paramString);
        Response.Listener<String> mDeleteRombonganResponse = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "result: " + response);
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Bundle args = new Bundle();
                    DialogFragment dialog = new DialogNoticeDeleteRombongan();
                    // On status true, the device is unsubscribed from the group's topic and the
                    // notice reports success. Otherwise the notice reports failure.
                    if(jsonObject.getBoolean("status")){
                        args.putBoolean("success", true);
                        LeaveRombonganHelper leaveHelper = new LeaveRombonganHelper(context, idRombongan);
                        leaveHelper.start();
                    } else {
                        args.putBoolean("success", false);
                    }
                    dialog.setArguments(args);
                    dialog.show(fragmentManager, "DialogNoticeDeleteRombongan");
                } catch (JSONException e) {
                    e.printStackTrace();
                }finally {
                    // The progress dialog is dismissed both before parsing and in finally. A
                    // second dismiss on an already hidden dialog has no visible effect.
                    progressDialog.dismiss();
                }
            }
        };

        Response.ErrorListener mDeleteRombonganError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "error 1: " + error.toString());
                progressDialog.dismiss();
                Snackbar.make(rootView, R.string.gagal_melakukan_permintaan, Snackbar.LENGTH_LONG).show();
            }
        };

        progressDialog.show();
        com.gallador.api.volley.ApiRequest mDeleteRombonganRequest = com.gallador.api.volley.ApiRequest.instance(context.getApplicationContext(), mDeleteRombonganResponse, mDeleteRombonganError, com.gallador.api.volley.ApiRequest.APILIST.ROMBONGAN_DELETE, params);
        VolleyUtil.getInstance(context.getApplicationContext()).addToRequestQueue(mDeleteRombonganRequest);

    }

    /**
     * Runs the topic unsubscribe off the main thread, because GcmPubSub.unsubscribe performs
     * blocking network I/O.
     */
    private static class LeaveRombonganHelper extends Thread{

        Context context;
        String rombonganIDHelper;
        LeaveRombonganHelper(Context context, String rombonganIDHelper){
            this.context = context;
            this.rombonganIDHelper = rombonganIDHelper;
        }

        public void run() {
            GcmPubSub pubSub = GcmPubSub.getInstance(context);
            try {
                String token = SessionChat.getTokenMobile(context);
                // The topic name is a fixed prefix followed by the group id, so each group has its
                // own topic. An IOException is only logged, and the server-side leave or delete is
                // not undone.
                pubSub.unsubscribe(token,"/topics/rombonganPETAMUDIK"+rombonganIDHelper);
            } catch (IOException e) {
                Log.e(TAG, "SUBSRRIBE IO Excep: ", e);
            }
        }

    }

    /**
     * Posts member_id and rombongan_id to the member-delete endpoint. Any successful HTTP response
     * dismisses the progress dialog, re-fetches all of the user's groups and reloads stored
     * positions, whatever the response body says.
     */
    private static void doDeleteMemberVolley(final Handler.Callback callback, final Context context, String memberId, String rombonganId) {
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("member_id", memberId);
            paramObject.put("rombongan_id", rombonganId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        progressDialog.setMessage(context.getString(R.string.menghapus_anggota));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

        Response.Listener<JSONObject> mDeleteMemberResponse = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "result: " + response);
                progressDialog.dismiss();
                // doRequestRombongan saves the fresh groups and members and then reloads the
                // detail and member list. loadRombonganInfo re-reads positions, which also
                // triggers a member reload.
                doRequestRombongan(context);
                loadRombonganInfo(callback);
            }
        };

        // A failed delete shows the member-delete failure Snackbar and dismisses the progress
        // dialog without reloading anything.
        Response.ErrorListener mDeleteMemberError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "error 1: " + error.toString());
                Snackbar.make(rootView, R.string.gagal_menghapus_anggota, Snackbar.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        };

        progressDialog.show();
        com.gallador.api.ApiRequest mDeleteMemberRequest = new com.gallador.api.ApiRequest(new BaseApiRequest.PrepareRequest() {
            @Override
            public String getUrl() {
                return new IpGenerator(context).getIp()+ context.getString(R.string.api_post_rombongan_member_delete);
            }

            @Override
            public JSONObject getJsonRequest() {
                return paramObject;
            }

            @Override
            public Response.Listener<JSONObject> getListener() {
                return mDeleteMemberResponse;
            }

            @Override
            public Response.ErrorListener getErrorListener() {
                return mDeleteMemberError;
            }

            @Override
            public Object getTag() {
                return ApiRequest.APILIST.ROMBONGAN_MEMBER_DELETE;
            }
        });
        VolleyUtil.getInstance(context).addToRequestQueue(mDeleteMemberRequest);
    }

    /**
     * Fetches every group of the current user with a GET on /api/rombongan?user_id=… . It parses
     * each group and its members into two flat lists, and hands them to SaveRombongan when at
     * least one group came back.
     */
    private static void doRequestRombongan(final Context context) {
        RequestParams requestParams = new RequestParams();
        final ArrayList<Rombongan> mRombonganArrayList = new ArrayList<>();
        final ArrayList<RombonganMember> mRombonganMemberArrayList = new ArrayList<>();

        requestParams.put("user_id", userId);
        MyAsyncHttpClient client = new MyAsyncHttpClient();
        progressDialog.setMessage(context.getString(R.string.melakukan_permintaan));
        progressDialog.setIndeterminate(true);
        // Unlike the other actions, this one leaves the progress dialog cancelable by the user.
        progressDialog.setCancelable(true);
        progressDialog.show();

        com.gallador.api.ApiRequest apiRequest = new com.gallador.api.ApiRequest(new BaseApiRequest.PrepareRequest() {
            @Override
            public String getUrl() {
                return new IpGenerator(context).getIp() + "/api/rombongan?user_id=" + userId;
            }

            @Override
            public JSONObject getJsonRequest() {
                return null;
            }

            @Override
            public Response.Listener<JSONObject> getListener() {
                return new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        Log.d(TAG, "result: " + jsonObject.toString());
                        try {
                            if(jsonObject.getBoolean("status")){
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                for(int i=0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObjectEach = jsonArray.getJSONObject(i);
                                    String rombonganId = jsonObjectEach.getString("id");
                                    String rombonganName = jsonObjectEach.getString("group_name");
                                    String createdBy = jsonObjectEach.getString("create_by");
                                    String createdTime = CustomDateUtils.createTimestampFromDate(jsonObjectEach.getString("created_time"));
                                    String updatedTime = CustomDateUtils.createTimestampFromDate(jsonObjectEach.getString("updated_time"));
                                    String firstNameModerator = "";
                                    String lastNameModerator = "";
                                    String profPicModerator = "";

                                    JSONArray jsonArrayMember = jsonObjectEach.getJSONArray("member");
                                    if (jsonArrayMember.length() > 0) {
                                        for (int j = 0; j < jsonArrayMember.length(); j++) {
                                            JSONObject objectMember = jsonArrayMember.getJSONObject(j);
                                            // This local variable shadows the static userId inside
                                            // the loop. The request URL still uses the static
                                            // value, because it is built in getUrl.
                                            String userId = objectMember.getString("user_id");
                                            String firstNameMember = objectMember.getString("first_name");
                                            String lastNameMember = objectMember.getString("last_name");
                                            String profPicMember = objectMember.getString("photo_profile");
                                            int status = objectMember.getInt("status");
                                            int isModerator = objectMember.getInt("is_moderator");
                                            String dateAdd = objectMember.getString("date_add");

                                            RombonganMember rombonganMember = new RombonganMember();
                                            rombonganMember.setUserId(userId);
                                            rombonganMember.setRombonganId(rombonganId);
                                            rombonganMember.setName(firstNameMember+" "+lastNameMember);
                                            rombonganMember.setProfPic(profPicMember);
                                            rombonganMember.setStatus(status);
                                            rombonganMember.setIsModerator(isModerator);
                                            rombonganMember.setDateAdd(CustomDateUtils.createTimestampFromDate(dateAdd));

                                            mRombonganMemberArrayList.add(rombonganMember);
                                            // The moderator's name and picture become the group's
                                            // creator fields. If several members had the flag set,
                                            // the last one in the array would win.
                                            if (isModerator == 1) {
                                                firstNameModerator = firstNameMember;
                                                lastNameModerator = lastNameMember;
                                                profPicModerator = profPicMember;
                                            }
                                        }
                                    }

                                    Rombongan rombongan = new Rombongan();
                                    rombongan.setRombonganId(rombonganId);
                                    rombongan.setRombonganName(rombonganName);
                                    rombongan.setCreatedBy(createdBy);
                                    rombongan.setCreatedTime(createdTime);
                                    rombongan.setUpdatedTime(updatedTime);
                                    rombongan.setCreatorName(firstNameModerator+" "+lastNameModerator);
                                    rombongan.setCreatorProfpic(profPicModerator);

                                    mRombonganArrayList.add(rombongan);
                                }

                                // Saving happens only when the server returned at least one group.
                                // An empty data array leaves the stored groups and members as they
                                // were.
                                if (jsonArray.length() > 0 ) {
                                    Log.d(TAG, "size rombongan sebelum save: " + mRombonganArrayList.size());
                                    new SaveRombongan(callback, mActivity, mRombonganArrayList, mRombonganMemberArrayList).execute();
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Dismissed after parsing whether or not parsing succeeded. The error
                        // listener covers failed requests.
                        progressDialog.dismiss();
                    }
                };
            }

            @Override
            public Response.ErrorListener getErrorListener() {
                return new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                    }
                };
            }

            @Override
            public Object getTag() {
                return getUrl();
            }
        });
        VolleyUtil.getInstance(context).addToRequestQueue(apiRequest);
    }

    /**
     * Writes an edited group to the database in the background, then reloads the group detail
     * through the static fragment. The string parameter selects what is written.
     */
    private static class UpdateRombongan extends AsyncTask<String, Void, String> {

        private ArrayList<RombonganMember> rombonganMemberArrayList;
        private Rombongan rombongan;
        private RombonganContract rombonganContract;
        private RombonganMemberContract rombonganMemberContract;

        public UpdateRombongan(Activity activity, ArrayList<RombonganMember> rombonganMember) {
            rombonganMemberArrayList = rombonganMember;
            rombonganMemberContract = new RombonganMemberContract();
        }

        public UpdateRombongan(Handler.Callback callback, Rombongan rombongan) {
            this.rombongan = rombongan;
            rombonganContract = new RombonganContract();
        }

        @Override
        protected String doInBackground(String... params) {
            // Only "rombongan" performs a write, using the contract set by the second constructor.
            // Any other value writes nothing and is returned unchanged.
            if (params[0].equals("rombongan")) {
                rombonganContract.update(db, rombongan);
            } else if (params[0].equals("member")) {
            }

            return params[0];
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result.equals("rombongan")) {

            } else if (result.equals("member")) {
            }
            // Runs on every completion, so the title and header are refreshed from the database
            // after the update.
            loadRombonganDetail(detailRombonganFragment);
        }
    }

    /**
     * Replaces the stored groups and members with freshly fetched lists in the background. It then
     * reloads the detail (12) and the member list (13) for the fragment.
     */
    private static class SaveRombongan extends AsyncTask<Void, Void, Void> {
        private final Context context;
        private Handler.Callback callback;
        private ArrayList<Rombongan> rombonganArrayList;
        private ArrayList<RombonganMember> rombonganMemberArrayList;
        private RombonganContract rombonganContract;
        private RombonganMemberContract rombonganMemberContract;

        public SaveRombongan(Handler.Callback callback, Context activity, ArrayList<Rombongan> rombongan, ArrayList<RombonganMember> rombonganMember) {
            context = activity;
            this.callback = callback;
            rombonganArrayList = rombongan;
            rombonganMemberArrayList = rombonganMember;
            rombonganContract = new RombonganContract();
            rombonganMemberContract = new RombonganMemberContract();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Each table is cleared and refilled only when its new list is non-empty. For example,
            // groups with no members in the response leave the old member rows in place.
            if(rombonganArrayList.size() > 0){
                int delete = rombonganContract.deleteAll(db);
                Log.d(TAG, "delete rombongan: "+delete);
                Log.d(TAG, "rombongan size: "+rombonganArrayList.size());
                for (int i = 0; i < rombonganArrayList.size(); i++){
                    rombonganContract.insert(db, rombonganArrayList.get(i));
                }
            }

            if(rombonganMemberArrayList.size() > 0){
                rombonganMemberContract.deleteAll(db);
                for (int i = 0;  i < rombonganMemberArrayList.size(); i++){
                    rombonganMemberContract.insert(db, rombonganMemberArrayList.get(i));
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            loadRombonganDetail(detailRombonganFragment);
            loadRombonganMember(context, callback);
        }
    }

    /**
     * Only a RESULT_OK for REQUEST_UPDATE is acted on. It re-fetches all groups, which reloads the
     * detail and members, and re-reads stored positions.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG,"onActivityResult: REQUEST CODE "+requestCode);
        Context context = getActivity();
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode){
                case REQUEST_UPDATE:
                    doRequestRombongan(getContext());
                    loadRombonganInfo(this);
                    break;

            }
        }
    }

    /**
     * Replaces this group's stored positions with the fetched ones in the background, then reloads
     * them so case 14 updates the view.
     */
    private class SaveRombonganInfo extends AsyncTask<Void,Void,Void>{

        private final Handler.Callback callback;
        private ArrayList<RombonganTracking> mRombonganTracking;
        private TrackingContract trackingContract;

        public SaveRombonganInfo(Handler.Callback callback, ArrayList<RombonganTracking> mTracking) {
            this.callback = callback;
            mRombonganTracking = mTracking;
            trackingContract = new TrackingContract();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The delete runs even when the new list is empty. An empty response therefore clears
            // stored positions, and case 14 will then hide the map button.
            int delete = trackingContract.deleteRow(db,idRombongan);
            if(mRombonganTracking.size() > 0){
                Log.d(TAG, "delete rombongan info: "+delete);
                Log.d(TAG, "rombongan info size: "+mRombonganTracking.size());
                for(int i=0; i < mRombonganTracking.size();i++){
                    trackingContract.insert(db,mRombonganTracking.get(i));
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Sends the reload to the callback passed in, which is the static fragment callback
            // when called from doRequestTrackingVolley.
            loadRombonganInfo(callback);
        }
    }

    /**
     * The spinner is turned on only when positions are already shown. The request itself is sent
     * in both cases.
     */
    private void doRequestTrackingWithLoading(){
        if(rombonganTrackings.size() > 0) {
            swipeContent.setRefreshing(true);
        }

        doRequestTrackingVolley();
    }

    /**
     * Requests the latest position of each member. It parses the string response into
     * RombonganTracking objects and saves them through SaveRombonganInfo, which then reloads them
     * into the view. It calls getActivity() while building the request, so the fragment must be
     * attached.
     */
    private void doRequestTrackingVolley() {

        HashMap<String, String> params = new HashMap<String, String>();
        final ArrayList<RombonganTracking> mTrackings = new ArrayList<>();
        String paramString = null;
        try {
            // The whole query string is URL-encoded as one value, so '=' and '&' are escaped too.
            // For example, "request_by=7&group_id=3" becomes "request_by%3D7%26group_id%3D3". The
            // request time is in seconds, such as 1700000000123 ms / 1000 = 1700000000.
            paramString = URLEncoder.encode("request_by="+userId+"&" +
                            "group_id="+idRombongan+"&request_time=" +String.valueOf(System.currentTimeMillis()/1000)
                    , "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The request factory receives the encoded query under the "AddParams" key, as the
        // group-delete request does.
        params.put("AddParams", paramString);

        Response.Listener<String> mInfoRombonganResponse = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "result: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if(jsonObject.getBoolean("status")){
                        JSONArray jsonArray = jsonObject.getJSONArray("data");

                        for(int i=0; i < jsonArray.length(); i++) {
                            JSONObject jsonObjectEach = jsonArray.getJSONObject(i);
                            String trackingId = jsonObjectEach.getString("id");
                            // This local variable shadows the static userId. It holds the id of
                            // the member whose position this entry describes.
                            String userId = jsonObjectEach.getString("user_id");
                            String lat = jsonObjectEach.getString("latitude");
                            String lng = jsonObjectEach.getString("longitude");
                            String locProvider = jsonObjectEach.getString("location_provider");
                            String firstName = jsonObjectEach.getString("first_name");
                            String lastName = jsonObjectEach.getString("last_name");
                            String trackingTime = CustomDateUtils.createTimestampFromDate(jsonObjectEach.getString("tracking_time"));
                            String profPic = jsonObjectEach.getString("photo_profile");

                            RombonganTracking rombonganTracking = new RombonganTracking();
                            rombonganTracking.setTrackingId(trackingId);
                            rombonganTracking.setUserId(userId);
                            // The group id comes from the static field rather than the response,
                            // so every saved row is tied to the group shown on screen.
                            rombonganTracking.setRombonganId(idRombongan);
                            rombonganTracking.setLat(lat);
                            rombonganTracking.setLng(lng);
                            rombonganTracking.setLocationProvider(locProvider);
                            rombonganTracking.setName(firstName+" "+lastName);
                            rombonganTracking.setTrackingTime(trackingTime);
                            rombonganTracking.setProfPic(profPic);
                            mTrackings.add(rombonganTracking);
                        }
                        try {
                            // Saving and reloading go through the static callback. The view
                            // updates only after the database write finishes.
                            new SaveRombonganInfo(callback, mTrackings).execute();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Snackbar.make(rootView, R.string.gagal_memuat_data, Snackbar.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Snackbar.make(rootView, R.string.gagal_memuat_data, Snackbar.LENGTH_LONG).show();
                }finally {
                    // Stops the refresh spinner after every parsed response, whether it succeeded
                    // or failed.
                    swipeContent.setRefreshing(false);
                }
            }
        };

        // Network errors stop the spinner and show the load-failure Snackbar, and stored positions
        // stay unchanged.
        Response.ErrorListener mInfoRombonganError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "error 1: " + error.toString());
                swipeContent.setRefreshing(false);
                Snackbar.make(rootView, R.string.gagal_memuat_data, Snackbar.LENGTH_LONG).show();
            }
        };

        ApiRequest mInfoRombonganRequest = ApiRequest.instance(getActivity().getApplicationContext(), mInfoRombonganResponse, mInfoRombonganError, ApiRequest.APILIST.ROMBONGAN_INFO, params);
        VolleyUtil.getInstance(getActivity().getApplicationContext()).addToRequestQueue(mInfoRombonganRequest);
    }
}
