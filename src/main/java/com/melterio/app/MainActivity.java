/*
 * Runs the app's main screen: a three-tab ViewPager (nest selection or home feed, discover,
 * notifications) with icon-only tabs, a floating post button and a toolbar whose title follows the
 * visible tab. onCreate wires the pager and tab listener, registers for GCM when Play Services are
 * available, opens the shared Realm and registers with EventBus; onDestroy cancels the delayed
 * task, closes the Realm and unregisters. Whether a nest is chosen comes from Common's stored
 * place ID and name, and it decides tab 0's fragment, the titles and the post button. A Place
 * event stores a new nest and rebuilds the adapter so tab 0 becomes the home feed.
 */
package com.melterio.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.afollestad.materialdialogs.MaterialDialog;
import com.androidsx.core.invitefriends.InviteFriendsActivity;
import com.cyveria.CyveriaUI;
import com.cyveria.android.AVEnums;
import com.melterio.app.AppInvite.Utils;
import com.melterio.app.AsyncTasks.MiscellaneousTasks;
import com.melterio.app.Fragments.ListViewFragmentNotif;
import com.melterio.app.Fragments.RecyclerViewFragmentDiscover;
import com.melterio.app.Fragments.RecyclerViewFragmentHome;
import com.melterio.app.Fragments.SelectNestFragment;
import com.melterio.app.Gcm.GcmUtil;
import com.melterio.app.SlidingTab.CacheFragmentStatePagerAdapter;
import com.melterio.app.SlidingTab.SlidingTabLayout;
import com.melterio.app.Utils.Boast;
import com.melterio.app.Utils.LaunchCounter;
import com.melterio.app.Utils.ReaderViewPagerTransformer;
import com.melterio.app.Utils.SavedTooltips;
import com.melterio.app.Utils.ShareUtils;
import com.melterio.app.models.Place;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.melnykov.fab.FloatingActionButton;
import com.syleza.sdk.QG;
import com.rampo.updatechecker.UpdateChecker;

import de.greenrobot.event.EventBus;

import io.realm.Realm;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainActivity extends BaseActivity {
    private static final int CODE_NEW_POST = 1;
    /**
     * Request code that onActivityResult matches to read the sent App Invite IDs and report them
     * as referral codes.
     */
    private static final int INVITE_FRIENDS = 600;
    private ViewPager mPager;
    private NavigationAdapter mPagerAdapter;
    private View mToolbarView;
    public FloatingActionButton addSSup;
    public SlidingTabLayout slidingTabLayout;
    private String MAIN_SCREEN_TUTORIAL = "main_screen_tutorial";
    /** Holds the delayed launch count, dropped when the activity is destroyed. */
    private final Handler handler = new Handler();
    /**
     * Public and static, so other classes reach the instance opened in onCreate; it is reassigned
     * on every onCreate and closed in onDestroy.
     */
    public static Realm realm;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        mToolbarView = findViewById(R.id.toolbar);
        // Tab 0's fragment is fixed from isNestSelected() here; choosing a nest later only takes
        // effect when onEvent(Place) replaces the adapter.
        mPagerAdapter = new NavigationAdapter(getSupportFragmentManager(),isNestSelected());
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mPagerAdapter);

        // With three pages and a limit of two, every page is within range of the current one, so
        // no tab fragment is torn down while switching tabs.
        mPager.setOffscreenPageLimit(2);

        slidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        slidingTabLayout.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);
        slidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.accent));
        slidingTabLayout.setDistributeEvenly(true);
        slidingTabLayout.setViewPager(mPager);

        addSSup = (FloatingActionButton) findViewById(R.id.fab_add_ssup);
        // Starts the new-post screen with the post path and the current place name as its title;
        // on first use the rules dialog is shown and the screen only opens from its positive
        // button.
        addSSup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //calling new activity ,
                final Intent myIntent = new Intent(MainActivity.this, NewPostAcitvity.class);
                //set parameters to redirect
                myIntent.putExtra("post_url", "/post/flap/");
                myIntent.putExtra("title", Common.getPlaceName());
                if (Common.getFirstClick("new_post")) {
                    new MaterialDialog.Builder(MainActivity.this)
                            .title("Rules of Melterio")
                            .content(R.string.post_rules)
                            .positiveText("UNDERSTOOD")
                            .positiveColorRes(R.color.primary_dark).callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            // The flag is cleared only on acceptance, so closing the rules dialog
                            // any other way shows it again on the next tap.
                            Common.setFirstClick("new_post", false);
                            startActivity(myIntent);
                        }
                    }).show();
                } else {
                    startActivity(myIntent);
                }

            }
        });

        slidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageScrolled(int position, float v, int i2) {

                switch (position) {
                    case 0:
                        // The post button appears only when a nest is chosen; hide(false) hides it
                        // without animation, so the user never sees it on the nest-picking tab.
                        if (isNestSelected()) {
                            addSSup.show();
                            getSupportActionBar().setTitle(Common.getPlaceName());
                        } else {
                            addSSup.hide(false);
                            getSupportActionBar().setTitle("Nest");
                        }
                        break;
                    case 1:
                        getSupportActionBar().setTitle("Discover");
                        // Resetting the slide-out translation before hiding means the next show()
                        // on tab 0 brings the button back at its resting position.
                        slideInPostButton();
                        addSSup.hide();
                        break;
                    case 2:
                        slideInPostButton();
                        addSSup.hide();
                        getSupportActionBar().setTitle("Notifications");
                        // Page 2 is the last page, so when it is the reported position only it is
                        // on screen; the cast holds because createItem puts ListViewFragmentNotif
                        // at position 2. The badge is hidden each time it is still shown.
                        if (((ListViewFragmentNotif) getCurrentFragment()).badge.isShown())
                            ((ListViewFragmentNotif) getCurrentFragment()).badge.hiddenBadge();
                        break;
                }
            }

            @Override
            public void onPageSelected(int i) {
            }
        });

        // GCM registration is attempted only when the Play Services check returns SUCCESS.
        if (supportsGooglePlayServices(this)) {

            GcmUtil gcmUtil = new GcmUtil(getApplicationContext());
            gcmUtil.register(this);
        }

        // If opening the database throws, the nest last-modified timestamp is reset and the Realm
        // file deleted before a second attempt, so the stored timestamp and the stored data are
        // reset together; a second failure propagates out of onCreate.
        try {
            realm = Realm.getInstance(this);
        } catch (Exception e) {
            Common.setLastModifiedNest(Common.NEST_RESET_TIMESTAMP);
            Realm.deleteRealmFile(this);
            realm = Realm.getInstance(this);
        }
        inviteCounter();

        // Registration makes onEvent(Place) a subscriber; it lasts until onDestroy unregisters.
        EventBus.getDefault().register(this);
        // With no nest chosen the screen opens on the Discover tab instead of the nest picker.
        if (!isNestSelected())
            mPager.setCurrentItem(1);


        // android-update-checker
        try {
            // Any error from the update check is printed and ignored, so it never blocks startup.
            new UpdateChecker(this);
            UpdateChecker.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The tooltip is anchored on the first child of the tab layout's first child, so this runs
        // only after the tabs were set up above.
        showCoachMark();
        if(Common.getGodModeSetting())
            getSupportActionBar().setSubtitle("God Mode");
    }

    public void onAddBtnChange() {
        if (addSSup.isVisible()) {
            FragmentManager manager = getSupportFragmentManager();
        }

    }

    // Viewpager animation
    private void viewPagerAnim() {
        mPager.setPageTransformer(false, new ReaderViewPagerTransformer(ReaderViewPagerTransformer.TransformType.SLIDE_OVER));
    }

    private void inviteCounter() {
        // After 5000 ms the launch is counted; when LaunchCounter says the dialog is due, the
        // opt-out is saved before the invite screen opens. The launch popup is requested on every
        // run.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LaunchCounter.onStart(MainActivity.this);
                if (LaunchCounter.shouldShowRateDialog(MainActivity.this, 3, 5)) {
                    LaunchCounter.setOptOut(MainActivity.this, true);
                    Intent intent;
                    intent = new Intent(MainActivity.this, InviteFriendsActivity.class);
                    startActivity(intent);
                }
                CyveriaUI.showLaunchPopup(MainActivity.this, AVEnums.GH.Word_of_Mouth);
            }
        }, 5000);
    }

    private void showCoachMark() {
        // Only the place ID is checked here, whereas isNestSelected also needs a name.
        if (TextUtils.isEmpty(Common.getPlaceID())) {
            SavedTooltips.showSelectNestTooltip(MainActivity.this, ((ViewGroup)
                    slidingTabLayout.getChildAt(0)).getChildAt(0)
            );
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its font settings to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private Fragment getCurrentFragment() {
        // Looks the fragment up in the adapter's cache by the pager's current index rather than
        // creating a new one.
        return mPagerAdapter.getItemAt(mPager.getCurrentItem());
    }

    /**
     * Sliding out shifts the post button right by its own right coordinate, off the screen.
     */
    public void slideInPostButton() {
        // translationX 0 restores the layout position however far the button was moved; onResume
        // calls this so the button is back in place after returning.
        addSSup.animate().translationX(0).setInterpolator(new DecelerateInterpolator()).start();
    }

    public void slideOutPostButton() {
        addSSup.animate().translationX(addSSup.getRight()).setInterpolator(new AccelerateInterpolator()).start();
    }

    private class NavigationAdapter extends CacheFragmentStatePagerAdapter {
        /**
         * Fixed at construction; a change of nest needs a new adapter, as onEvent(Place) builds.
         */
        private boolean nestSelected;

        /**
         * The array length sets the page count to three, and each entry is that tab's icon.
         */
        private int[] imageResId = {
                R.drawable.ic_home,
                R.drawable.ic_world,
                R.drawable.ic_notif
        };

        public NavigationAdapter(FragmentManager fm, Boolean isNestSelected) {
            super(fm);
            nestSelected = isNestSelected;
        }

        @Override
        protected Fragment createItem(int position) {
            Fragment f;
            // Positions run 0 to 2 here, so pattern equals position; for example position 2 gives
            // 2 and the notifications list. Any other value also falls to the notifications
            // branch.
            final int pattern = position % 4;
            switch (pattern) {
                case 0:
                    if (!nestSelected)
                        f = new SelectNestFragment();
                    else
                        f = new RecyclerViewFragmentHome();
                    break;
                case 1:
                    f = new RecyclerViewFragmentDiscover();
                    break;
                case 2:
                default:
                    f = new ListViewFragmentNotif();
                    break;
            }
            return f;
        }

        @Override
        public int getCount() {
            return imageResId.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Generate title based on item position
            Drawable image = getResources().getDrawable(imageResId[position]);
            // ImageSpan draws the drawable within its bounds, and a fresh drawable has empty
            // bounds, so without this the icon would not show.
            image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
            // A single space carries the image span, so each tab shows only its icon.
            SpannableString sb = new SpannableString(" ");
            ImageSpan imageSpan = new ImageSpan(image, ImageSpan.ALIGN_BOTTOM);
            sb.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return sb;
        }
    }

    public ViewPager getMPager() {
        return mPager;
    }

    //toolbar menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_activity2, menu);
        // The mute item is shown checked when the "notfications_on" flag is false.
        menu.findItem(R.id.action_mute_notifications).setChecked(!Common.getFirstClick("notfications_on"));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.action_profile:
                // The profile needs a chosen nest; otherwise a dialog offers to go to the
                // nest-picking tab.
                if (isNestSelected()) {
                    Intent intent = new Intent(MainActivity.this, ProfileViewActivity.class);
                    startActivity(intent);
                } else
                    getSelectYourNestDialog();
                break;
            case R.id.action_mute_notifications:
                // Toggles the check and stores its inverse: checking mute stores false under
                // "notfications_on", unchecking stores true, matching onCreateOptionsMenu.
                item.setChecked(!item.isChecked());
                Common.setFirstClick("notfications_on", !item.isChecked());
                break;
            case R.id.action_invite_friends:
                openInviteFriends();
                break;
            case R.id.action_chat:
                startMelterioChat();
                break;
            case R.id.action_feedback:
                getFeedbackMaterialDialog();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void getSelectYourNestDialog() {
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("Woah! You don't have a profile yet.")
                .setContentText("Select a nest to see your profile.")
                .setConfirmText("Sure")
                .setCancelText("No, later")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        // Tab 0 holds SelectNestFragment here, since this dialog only appears when
                        // no nest is chosen.
                        MainActivity.this.mPager.setCurrentItem(0);
                        sDialog.dismissWithAnimation();
                    }
                })
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                    }
                })
                .show();
    }

    private void startMelterioChat() {
        ShareUtils.openMelterioChat(this);
    }

    private void getFeedbackMaterialDialog() {
        // autoDismiss(false) keeps the dialog open after Submit, so blank text only shows a toast
        // and the user can retry; non-blank text is sent with the spinner's selected position and
        // then the dialog is dismissed.
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title("Write a feedback/ feature request/ bug report")
                .positiveColorRes(R.color.primary_dark)
                .customView(R.layout.feedback_dialog, true)
                .positiveText("Submit")
                .autoDismiss(false)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        EditText editText = (EditText) dialog.getCustomView()
                                .findViewById(R.id.feedback_text);
                        String feedBackText = editText.getText().toString();
                        if (!feedBackText.trim().isEmpty()) {
                            MiscellaneousTasks.submitReview(MainActivity.this, "/feedback/",
                                    ((Spinner) dialog.getCustomView().findViewById(R.id.viewSpin)).getSelectedItemPosition(), feedBackText);
                            dialog.dismiss();
                        } else {
                            Boast.makeText(getApplicationContext(), "Enter text to submit.",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }).build();
        dialog.show();
    }

    private void openInviteFriends() {
        CyveriaUI.showGrowthHack(this, AVEnums.GH.Word_of_Mouth);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The slide-back transition is applied for every result, whatever the request code.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        // Request code 2 is forwarded to the current page, which must then hold
        // SelectNestFragment, that is tab 0 with no nest chosen.
        if (requestCode == 2) {
            ((SelectNestFragment) getCurrentFragment()).onActivityResult(
                    requestCode, resultCode, data);
        }
        if (requestCode == INVITE_FRIENDS) {
            if (resultCode == RESULT_OK) {
                // Get the invitation IDs of all sent messages
                String[] ids = AppInviteInvitation.getInvitationIds(resultCode, data);
                Log.d("App invite", "Invitations sent: " + String.valueOf(ids.length));
                try {
                    // The IDs of every sent invitation are wrapped as the "referral_codes" array
                    // of one JSON request.
                    JSONArray idsArray = new JSONArray(ids);
                    Utils.sendAppInviteRequest(new JSONObject().put("referral_codes", idsArray), "/referral/send/",
                            "Referral Not Completed");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean supportsGooglePlayServices(Context context) {
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(this)
                == ConnectionResult.SUCCESS;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing with a null token removes every pending callback, including the delayed launch
        // task.
        handler.removeCallbacksAndMessages(null);
        realm.close();
        EventBus.getDefault().unregister(this);
    }

    public Realm getRealm() {
        return realm;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Brings the post button back even if it was slid out before the activity was left.
        slideInPostButton();
    }

    /**
     * EventBus calls this with a chosen Place; it replaces the pager adapter, so it must be posted
     * from the main thread.
     */
    public void onEvent(Place place) {
        Common.setPlaceID(place.getPlace_id());

        // The short nest name is preferred; when it is empty the full name is stored instead.
        Common.setPlaceName(place.getNest_name_short());
        if (TextUtils.isEmpty(place.getNest_name_short()))
            Common.setPlaceName(place.getNest_name());
        Common.setLastModifiedNest(Common.NEST_RESET_TIMESTAMP);
        // A new adapter built with true makes tab 0 create the home feed instead of the nest
        // picker.
        mPagerAdapter = new NavigationAdapter(getSupportFragmentManager(), true);
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mPagerAdapter);
        mPager.setOffscreenPageLimit(2);

        // A stored invite ID is reported as a completed referral once a nest has been chosen.
        if (!Common.getInviteID().isEmpty()) {
            try {
                Utils.sendAppInviteRequest(new JSONObject().put("referral_code", Common.getInviteID()),
                        "/referral/complete/",
                        "Referal Not Completed");

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    private boolean isNestSelected() {
        // Both values must be non-empty; for example a stored place ID with an empty name counts
        // as no nest.
        return !(isIdEmpty()) && !(isNameEmpty());
    }

    private boolean isIdEmpty() {
        return TextUtils.isEmpty(Common.getPlaceID());
    }

    private boolean isNameEmpty() {
        return TextUtils.isEmpty(Common.getPlaceName());
    }

    @Override
    protected void onStop() {
        super.onStop();
        final QG qg = QG.getInstance(getApplicationContext());
        qg.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        final QG qg = QG.getInstance(getApplicationContext());
        // Common.userId is read on every start, so a changed ID is sent at the next onStart.
        qg.onStart("YOUR_QG_APP_ID", Common.GCM_PROJECT_ID);
        qg.sendDeviceId(this);
        qg.setUserId(Common.userId);
    }
}
