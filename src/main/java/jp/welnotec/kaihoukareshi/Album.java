/*
 * Shows a scrollable list of a character's album voice lines, plays one line or a checked set of
 * lines in order, and animates each line's text in a panel below the list. Playback is driven by
 * the shared mPlayStatus field. Stop and play requests never start sound directly: a stop task
 * sets a request state and polls until the running playTask sets PLAYER_EMPTY. stopAndPlayTask
 * then copies mAppointmentPlaylist into mPlaylist and starts a new playTask. Handlers that take
 * the MyGlobal lock rely on a later step, usually a task's onPostExecute, to release it and the
 * back-key lock.
 */
package jp.welnotec.kaihoukareshi;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * A full-screen view. Its list rows report single-play requests through the
 * PlayerListenerInterface callbacks play() and stop(), and it reacts to the back key through
 * requestBack().
 */
public class Album extends MyFrameLayout implements PlayerListenerInterface {
    
    /**
     * Holds one AlbumItem per album entry. Playlists store adapter positions into it, so its order
     * must not change while playback runs.
     */
    MyAlbumArrayAdapter mAdapter;
    
    /**
     * Both heights are in the units taken by MyGlobal.convL. They fix the title bar height and the
     * height of the bottom player buttons.
     */
    final double TITLEHEIGHT = 100d;
    final double PLAYERHEIGHT = 100d;
    
    /**
     * States of the playback state machine. PLAYER_PLAYING keeps playTask's loop running, and any
     * other value ends it. PLAYER_EMPTY means no playTask is active, and the stop tasks wait for
     * it.
     */
    final int PLAYER_EMPTY   = -1;
    final int PLAYER_PLAYREQUEST = 0;
    final int PLAYER_PLAYING = 1;
    final int PLAYER_VOICEFINISH = 2;
    final int PLAYER_STOPREQUEST = 3;
    final int PLAYER_STOPREQUEST_FOR_PLAY = 4;
    
    /**
     * Volatile because the background polling loops of playTask and the stop tasks read it while
     * the UI thread writes it.
     */
    volatile int mPlayStatus = PLAYER_EMPTY;
    /**
     * True after listpause. The next listplay then resumes voice slot 0 instead of building a new
     * playlist.
     */
    boolean mPause = false;
    /**
     * Adapter positions being played, in play order. It is rebuilt only by updatePlaylist, after
     * the previous playTask has reached PLAYER_EMPTY.
     */
    ArrayList<Integer> mPlaylist = new ArrayList<Integer>();
    /**
     * Adapter positions queued by play() or listplay(). updatePlaylist moves them into mPlaylist
     * once the old playback has stopped.
     */
    ArrayList<Integer> mAppointmentPlaylist = new ArrayList<Integer>();
    
    /**
     * Set by playTask's loop when it posts a text-progress tick, and cleared by that tick when it
     * runs. This keeps at most one tick queued on the handler.
     */
    boolean mWaiting = false;
    
    MyTextView mTextview;
    MyCheckButton mListplay;
    
    MyListView mListview;
    
    /**
     * Places each child at absolute coordinates in this order: background, title bar, back button,
     * hidden check-all button, text panel, player strip, hidden play/pause and stop buttons, and
     * finally the list. The list is sized from the text panel's top, so it is added last.
     */
    public Album(Context context) {
        super(context);

        double _x;
        double _y;
        double _w;
        double _h;
        
        MyImageView iv = MyImageView.createWithRes(context, R.drawable.album_bg);
        _x = 0;
        _y = 0;
        _w = MyGlobal.mScrWidth;
        _h = MyGlobal.mScrHeight;
        addView(iv, _x, _y, _w, _h);
        
        MyTextView tv = MyTextView.create(context, MyGlobal.convL(50), "アルバム", Color.WHITE, 0);
        tv.setSingleline();
        tv.setPadding(0, 0, 0, 0);
        tv.setBackgroundColor(Color.rgb(68, 55, 61));
        tv.setGravity(Gravity.CENTER);
        tv.setTypeface(null, Typeface.BOLD);
        tv.setUsername("title");
        _x = 0d;
        _y = MyGlobal.convL(40d);
        _w = MyGlobal.mScrWidth;
        _h = MyGlobal.convL(TITLEHEIGHT);
        addView(tv, _x, _y, _w, _h);

        MyButton bt = MyButton.createWithRess(context, R.drawable.back_off, R.drawable.back_on, 0, null, 0);
        _x = 0d;
        _y = MyGlobal.convL(40d);
        _w = MyGlobal.convL(TITLEHEIGHT);
        _h = MyGlobal.convL(TITLEHEIGHT);
        bt.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // When lock() returns true, another action holds the lock and the click is
                // ignored. Otherwise stopAndBackTask waits for playback to end and then removes
                // this screen.
                if (!MyGlobal.lock()) {
                    MyGlobal.lockBackKey();
                    new stopAndBackTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });
        addView(bt, _x, _y, _w, _h);

        MyCheckButton cb = MyCheckButton.createWithRess(mContext, R.drawable.itemalloffcheck, R.drawable.itemalloncheck, 0, "", 0);
        cb.setUsername("allcheck");
        _x = MyGlobal.mScrWidth - MyGlobal.dp2px(48, mContext);
        // Centres the 48dp button vertically within the title bar. Its top is the title top plus
        // half the leftover height.
        _y = MyGlobal.convL(40d) + (MyGlobal.convL(TITLEHEIGHT) - MyGlobal.dp2px(48, mContext)) / 2;
        _w = MyGlobal.dp2px(48, mContext);
        _h = MyGlobal.dp2px(48, mContext);
        cb.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // MyCheckButton has already toggled itself on click. When the lock is taken,
                // toggling again puts the visible state back, and nothing else happens.
                if (MyGlobal.lock()) {
                    MyCheckButton _cb = (MyCheckButton)v;
                    _cb.toggle();
                } else {
                    MyGlobal.lockBackKey();
                    MyCheckButton _cb = (MyCheckButton)v;
                    // allCheckTask applies the button's new checked state to the rows and releases
                    // the locks afterwards.
                    new allCheckTask().setCheck(_cb.isChecked()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });
        cb.setVisibility(View.GONE);
        addView(cb, _x, _y, _w, _h);

        mTextview = MyTextView.create(mContext, MyGlobal.dp2px(16, mContext), "", Color.BLACK, 0);
        mTextview.setMultiline();
        int pad = (int)MyGlobal.convL(10);
        mTextview.setPadding(pad, pad, pad, pad);
        mTextview.setBackgroundColor(Color.WHITE);
        mTextview.setGravity(Gravity.LEFT|Gravity.TOP);
        mTextview.setUsername("display");
        _x = 0;
        _y = MyGlobal.convBY(mContext, 836);
        // Kept so the list view, added at the end, can stretch exactly down to the top of this
        // text panel.
        double texttop = _y; 
        _w = MyGlobal.mScrWidth;
        _h = MyGlobal.convL(200);
        addView(mTextview, _x, _y, _w, _h);
        
        iv = MyImageView.createWithColor(mContext, Color.WHITE);
        iv.setUsername("listplayer");
        _x = 0;
        _y = MyGlobal.convBY(mContext, 1036);
        _w = MyGlobal.mScrWidth;
        // Fills from its top to the bottom of the screen, behind the play/pause and stop buttons.
        _h = MyGlobal.mScrHeight - _y;
        addView(iv, _x, _y, _w, _h);
        
        mListplay = MyCheckButton.createWithRess(mContext, R.drawable.listplay, R.drawable.listpause, 0, "", 0);
        mListplay.setUsername("listplay");
        mListplay.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Same pattern as the check-all button: a busy lock reverts the self-toggle.
                // Otherwise the new checked state chooses between starting or resuming (listplay)
                // and pausing (listpause).
                if (MyGlobal.lock()) {
                    MyCheckButton _cb = (MyCheckButton)v;
                    _cb.toggle();
                } else {
                    MyGlobal.lockBackKey();
                    MyCheckButton cb = (MyCheckButton)v;
                    if (cb.isChecked()) {
                        listplay();
                    } else {
                        listpause();
                    }
                }
            }
        });
        _x = MyGlobal.convL(160d);
        // Rests the button row just above the ad area, at screen height minus ad height minus the
        // converted PLAYERHEIGHT.
        _y = MyGlobal.mScrHeight - MyGlobal.mAdScrHeight - MyGlobal.convL(PLAYERHEIGHT);
        _w = MyGlobal.convL(160d);
        _h = MyGlobal.convL(PLAYERHEIGHT);
        mListplay.setVisibility(View.GONE);
        addView(mListplay, _x, _y, _w, _h);

        bt = MyButton.createWithRess(mContext, R.drawable.liststop, 0, 0, "", 0);
        bt.setUsername("liststop");
        bt.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (!MyGlobal.lock()) {
                    MyGlobal.lockBackKey();
                    liststop();
                }
            }
        });
        // The stop button sits one button-width to the right of play/pause, at two times
        // convL(160).
        _x = MyGlobal.convL(160d)*2;
        _y = MyGlobal.mScrHeight - MyGlobal.mAdScrHeight - MyGlobal.convL(PLAYERHEIGHT);
        _w = MyGlobal.convL(160d);
        _h = MyGlobal.convL(PLAYERHEIGHT);
        bt.setVisibility(View.GONE);
        addView(bt, _x, _y, _w, _h);

        // Must run before the list view is created, because mAdapter is assigned inside
        // setupListArray and handed to the list just below.
        setupListArray();
        
        mListview = new MyListView(mContext);
        mListview.setUsername("listView");
        mListview.setAdapter(mAdapter);
        mListview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListview.setFadingEdgeLength((int)MyGlobal.dp2px(20, mContext));
        mListview.setVerticalFadingEdgeEnabled(true);
        mListview.setBackgroundColor(Color.argb(0, 255, 255, 255));
        mListview.setCacheColorHint(Color.argb(0, 255, 255, 255));
        _x = 0;
        // The list starts under the title bar and ends at texttop. For example, with a title top
        // of 40, a title height of 100 and texttop at 836, it spans y = 140 to 836, a height of
        // 696.
        _y = MyGlobal.convL(40d) + MyGlobal.convL(TITLEHEIGHT);
        _w = MyGlobal.mScrWidth;
        _h = texttop - _y;
        addView(mListview, _x, _y, _w, _h);
    }
    
    public void start() {
    }
    
    /**
     * Releases the locks taken by whatever action opened this screen, then plays the album-button
     * voice.
     */
    public void showStart() {
        MyGlobal.choiceRandomAd(mContext);
        
        MyGlobal.unlock();
        MyGlobal.unlockBackKey();
        
        MyGlobal.ezPlayVoice(mContext, MyWordsDBManager.GLOBAL_WORDS_PLAY_ALBUMBUTTON);
    }
    
    public void hideStart() {
    }

    public void finish() {
    }
    
    /**
     * Drops the view references once the base class has torn down the layout.
     */
    public void destroy() {
        super.destroy();
        mAdapter = null;
        mListview = null;
        mTextview = null;
        mListplay = null;
    }    
    
    /**
     * Back key handling, with the same lock guard and stop-then-remove flow as the on-screen back
     * button.
     */
    public void requestBack() {
        if (!MyGlobal.lock()) {
            MyGlobal.lockBackKey();
            new stopAndBackTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
    
    /**
     * Invoked through the listener interface. It scans for an item whose mPlaying flag is set,
     * queues that position alone, and asks stopAndPlayTask to stop any current playback before
     * playing it.
     */
    public void play() {
        for (int i = 0; i < mAdapter.getCount(); i++) {
            MyAlbumArrayAdapter.AlbumItem item = mAdapter.getItem(i);
            if (item.mPlaying) {
                // every tenth album play asks for a review
                int albumplay = MyGlobal.loadIntPref(mContext, "AlbumPlay", 0);
                albumplay++;
                MyGlobal.saveIntPref(mContext, "AlbumPlay", albumplay);
                // For example, a saved count of 9 becomes 10 and sets ReviewReq to 1, while 11
                // through 19 leave it unchanged.
                if ((albumplay % 10) == 0) {
                    MyGlobal.saveIntPref(mContext, "ReviewReq", 1);        
                }
                
                mAppointmentPlaylist.clear();
                mAppointmentPlaylist.add(Integer.valueOf(i));
                // Selection is turned off so the list does not jump to the row the user just
                // tapped.
                new stopAndPlayTask().setEnableSelection(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }
    
    /**
     * A stop requested through the listener interface. stopTask unlocks once playback has reached
     * PLAYER_EMPTY.
     */
    public void stop() {
        new stopTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    
    /**
     * Builds the adapter from the album dictionaries for the current character's name. Each entry
     * supplies words, filename, inner and an open value, with null or 0 used when a key is
     * missing.
     */
    private void setupListArray() {
        mAdapter = new MyAlbumArrayAdapter(mContext);
        mAdapter.setListener(this);
        
        ArrayList<MyDictionary> dics = MyWordsDBManager.getAlbumList(mContext, MyGlobal.getCurrentCharacter().getName());
        
        for (int i = 0; i < dics.size(); i++) {
            MyDictionary dic = dics.get(i);
            String words = dic.getString(MyWordsDBManager.getWordsDicKey(MyWordsDBManager.GLOBAL_WORDSDIC_KEY_WORDS), null);
            String filename = dic.getString(MyWordsDBManager.getWordsDicKey(MyWordsDBManager.GLOBAL_WORDSDIC_KEY_FILENAME), null);
            int inner = dic.getInt(MyWordsDBManager.getWordsDicKey(MyWordsDBManager.GLOBAL_WORDSDIC_KEY_INNER), 0);
            int open = dic.getInt("open", 0);
            // Adapter positions follow the order returned by getAlbumList, and playlists later
            // refer to items by these positions.
            mAdapter.add(words, filename, inner, open, false);
        }
    }
 
    /**
     * Copies the queued positions into mPlaylist and empties the queue, so a later play() or
     * listplay() can queue again without touching the list being played. Call it only once
     * mPlayStatus is PLAYER_EMPTY, since a running playTask reads mPlaylist.
     */
    public void updatePlaylist() {
        mPlaylist.clear();
        for (int i = 0; i < mAppointmentPlaylist.size(); i++) {
            mPlaylist.add(mAppointmentPlaylist.get(i));
        }
        mAppointmentPlaylist.clear();
    }
    
    /**
     * Sets or clears the check on every row with mCount above 0. All of the work runs in
     * onPostExecute on the UI thread, after the empty background step.
     */
    private class allCheckTask extends AsyncTask<Void, Integer, Boolean> {
        boolean mChecked = false;
        
        public allCheckTask setCheck(boolean b) {
            mChecked = b;
            return this;
        }
        
        protected void onPreExecute() {
        }
        
        protected Boolean doInBackground(Void... params) {
            return true;
        }
        
        protected void onPostExecute(Boolean result) {
            
            // Visible rows run from firstposition to firstposition plus childCount minus 1. For
            // example, 3 and 5 children give rows 3 to 7, and row 5 maps to child 2.
            int firstposition = mListview.getFirstVisiblePosition();
            int lastposition = mListview.getChildCount() + firstposition - 1;
            
            for (int i = 0; i < mAdapter.getCount(); i++) {
                MyAlbumArrayAdapter.AlbumItem chkitem = mAdapter.getItem(i);
                // Rows with mCount of 0 are never checked, and rows already in the target state
                // are skipped, so only changed rows are redrawn.
                if (chkitem.mCount > 0 && chkitem.mChecked != mChecked) {
                    chkitem.mChecked = mChecked;
                    if (i >= firstposition && i <= lastposition) {
                        View targetView = mListview.getChildAt(i - firstposition);
                        // Passing the existing child view as the convert view makes the adapter
                        // redraw that visible row in place. Off-screen rows pick up the new flag
                        // when they are next bound.
                        mAdapter.getView(i, targetView, mListview);
                    }
                }
            }
            
            MyGlobal.unlock();
            MyGlobal.unlockBackKey();
        }
    }
    
    /**
     * Plays mPlaylist from mPlaylistCurrent to the end on voice slot 0. The UI thread sets up the
     * first entry in onPreExecute. A background loop polls the text animation and the voice state
     * and posts the UI work through MyGlobal's handler. The loop ends when mPlayStatus leaves
     * PLAYER_PLAYING, either at the end of the list or on a stop request.
     */
    @SuppressLint("ClickableViewAccessibility")
	private class playTask extends AsyncTask<Void, Integer, Boolean> {
        
        /**
         * Index into mPlaylist, not into the adapter. The background loop advances it and the
         * posted runnables read it.
         */
        int mPlaylistCurrent;
        String mText;
        float mWidth;
        float mScrollWidth;
        Calendar mCal;
        /**
         * Stays true from the moment a finished voice is detected until the posted runnable has
         * started the next voice. Without it, the loop would see the stopped voice again on its
         * next poll and skip entries.
         */
        boolean mPlaylistCurrentUpdating = false;
        /**
         * Set when the entry's colour animation ends and cleared when a new entry's text is shown.
         */
        boolean mStartScroll = false;
        /**
         * Decides whether the list scrolls to each entry as it starts.
         */
        boolean mEnableSelection = false;
        
        public playTask setEnableSelection(boolean b) {
            mEnableSelection = b;
            return this;
        }
        
        public playTask setPlaylistCurrent(int i) {
            mPlaylistCurrent = i;
            return this;
        }
        
        /**
         * Loads the entry at mPlaylistCurrent and starts its voice on slot 0. It also measures how
         * far the text overflows the panel. An index past the end gives empty text and zero widths
         * without starting any voice.
         */
        public playTask setText() {
            if (mPlaylistCurrent >= mPlaylist.size()) {
                mText = "";
                mWidth = 0;
                mScrollWidth = 0;
            } else {
                int adapterIndex = mPlaylist.get(mPlaylistCurrent);
                MyAlbumArrayAdapter.AlbumItem item = mAdapter.getItem(adapterIndex);
                
                mText = new String(item.mText);
                
                MyGlobal.initVoice(mContext, item.mFilename, 0, item.mInner);
                MyGlobal.playVoice(0);
                
                Paint paint = new Paint();
                paint.setColor(mTextview.getTextColors().getDefaultColor());
                paint.setTextSize(mTextview.getTextSize());
                paint.setTypeface(MyGlobal.mFace);
                paint.setAntiAlias(true);
                // The Paint copies the panel's colour, size and typeface so the measured width
                // matches what the panel draws.
                mWidth = paint.measureText(mText);
                // Overflow plus a 32dp margin, clamped at zero. For example, a text width of 900,
                // a panel width of 720 and 32dp as 64px give 244, while text narrower than the
                // panel minus the margin gives 0.
                mScrollWidth = mWidth - mTextview.getWidth() + MyGlobal.dp2px(32, mContext);
                if (mScrollWidth < 0) {
                    mScrollWidth = 0;
                }
            }
            return this;
        }
        
        /**
         * Runs on the UI thread while holding the Album lock that the stop tasks also use. A stop
         * request therefore cannot slip in between starting the first voice and setting
         * PLAYER_PLAYING.
         */
        protected void onPreExecute() {
            synchronized (Album.this) {
                setText();
                
                // The progress animation is given the text with every full-width space character
                // removed.
                mTextview.setProgress(mText.replaceAll("　", ""));
                mTextview.setOnTouchListener(new OnTouchListener() {
                    
                    // A touch-down while the text is still animating shows it all at once and
                    // removes this listener. Every touch event is consumed.
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            synchronized (mTextview) {
                                if (mTextview.isProgressing()) {
                                    mTextview.progressFinish();
                                    mTextview.setOnTouchListener(null);                                    
                                }
                            }
                            break;
                        default:
                            break;
                        }
                        
                        return true;
                    }
                });
                
                
                // Marks the first entry as playing and redraws its row if it is visible.
                int adapterIndex = mPlaylist.get(mPlaylistCurrent);
                MyAlbumArrayAdapter.AlbumItem item = mAdapter.getItem(adapterIndex);
                
                item.mPlaying = true;

                int firstposition = mListview.getFirstVisiblePosition();
                int lastposition = mListview.getChildCount() + firstposition - 1;
                
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    MyAlbumArrayAdapter.AlbumItem chkitem = mAdapter.getItem(i);
                    
                    if (chkitem == item) {
                        if (i >= firstposition && i <= lastposition) {
                            View targetView = mListview.getChildAt(i - firstposition);
                            mAdapter.getView(i, targetView, mListview);
                        }
                    }
                }
                
                if (mEnableSelection) {
                    mListview.setSelection(adapterIndex);
                }
                
                // Releases the locks taken by the button or listener that started playback.
                MyGlobal.unlock();
                MyGlobal.unlockBackKey();
                // Set last, after setup is done. doInBackground's loop runs only while this value
                // holds.
                mPlayStatus = PLAYER_PLAYING;
            }
        }
        
        /**
         * Polls on a background thread until mPlayStatus changes. Each pass may post one
         * text-progress tick and checks whether the current voice has stopped, then sleeps.
         */
        protected Boolean doInBackground(Void... args) {
            mCal = Calendar.getInstance();
            mCal.setTime(new Date());
            
            // Clears any stale flag so the first tick can be posted.
            mWaiting = false;
            
            while (mPlayStatus == PLAYER_PLAYING) {
                // advance the text display roughly every 50 ms on the UI thread
                if (mTextview.isProgressing()) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(new Date());
                    
                    // A tick is posted only when more than 50 ms have passed since the last tick
                    // ran and none is already queued. The timestamp is reset inside the tick, so
                    // the gap is measured from when the UI thread actually advanced the text.
                    if ((cal.getTimeInMillis() - mCal.getTimeInMillis()) > 50 && !mWaiting) {
                        mWaiting = true;
                        
                        if (MyGlobal.getHandler() != null) {
                            MyGlobal.getHandler().post(new Runnable() {
                                public void run() {
                                    synchronized (mTextview) {
                                        mTextview.progress();
                                        mCal = Calendar.getInstance();                                        
                                        mCal.setTime(new Date());
                                        mWaiting = false;
                                    }
                                }
                            });
                        }
                    }
                } else {
                    // Once the animation has finished, touches no longer need to skip it.
                    mTextview.setOnTouchListener(null);
                }

                // when the current voice ends, move on to the next playlist entry
                if (MyGlobal.isStopStatusVoice(0) && !mPlaylistCurrentUpdating) {
                    // Claims this transition so later polls ignore the same stopped voice until
                    // the next entry has started.
                    mPlaylistCurrentUpdating = true;
                    
                    // These values are copied into finals because mPlaylistCurrent changes just
                    // below, while the posted runnable runs later.
                    final int finishPlaylistIndex = mPlaylistCurrent;
                    final int finishAdapterIndex = mPlaylist.get(finishPlaylistIndex);
                    final MyAlbumArrayAdapter.AlbumItem finishItem = mAdapter.getItem(finishAdapterIndex);
                    finishItem.mPlaying = false;
                    
                    MyGlobal.getHandler().post(new Runnable() {
                        public void run() {
                            int firstposition = mListview.getFirstVisiblePosition();
                            int lastposition = mListview.getChildCount() + firstposition - 1;
                            
                            for (int i = 0; i < mAdapter.getCount(); i++) {
                                MyAlbumArrayAdapter.AlbumItem chkitem = mAdapter.getItem(i);
                                
                                if (chkitem == finishItem) {
                                    if (i >= firstposition && i <= lastposition) {
                                        View targetView = mListview.getChildAt(i - firstposition);
                                        mAdapter.getView(i, targetView, mListview);
                                    }
                                }
                            }
                        }
                    });
                    
                    // Advances to the next entry. Reaching the list size means everything has
                    // played.
                    mPlaylistCurrent++;
                    if (mPlaylistCurrent < mPlaylist.size()) {
                        MyGlobal.getHandler().post(new Runnable() {
                            public void run() {
                                synchronized (mTextview) {
                                    // setText starts the next voice, so the voice-stopped check
                                    // can only fire again after this runnable has run.
                                    setText();
                                    
                                    mTextview.setText("");
                                    
                                    int adapterIndex = mPlaylist.get(mPlaylistCurrent);
                                    MyAlbumArrayAdapter.AlbumItem item = mAdapter.getItem(adapterIndex);
                                    item.mPlaying = true;

                                    int firstposition = mListview.getFirstVisiblePosition();
                                    int lastposition = mListview.getChildCount() + firstposition - 1;
                                    
                                    for (int i = 0; i < mAdapter.getCount(); i++) {
                                        MyAlbumArrayAdapter.AlbumItem chkitem = mAdapter.getItem(i);
                                        if (chkitem == item) {
                                            if (i >= firstposition && i <= lastposition) {
                                                View targetView = mListview.getChildAt(i - firstposition);
                                                mAdapter.getView(i, targetView, mListview);
                                            }
                                        }
                                    }
                                    
                                    if (mEnableSelection) {
                                        mListview.setSelection(adapterIndex);
                                    }
                                    
                                    // The new text first appears transparent. The animation set
                                    // then fades the background from its current colour to grey
                                    // over 200 ms, brings the text from grey to white over 200 ms
                                    // and holds it white for 1000 ms.
                                    mTextview.setTextColor(Color.TRANSPARENT);

                                    ArrayList<Animator> als = new ArrayList<Animator>();
                                    
                                    ObjectAnimator oa = ObjectAnimator.ofObject(mTextview, "backgroundColor", new ArgbEvaluator(), ((ColorDrawable)mTextview.getBackground()).getColor(), Color.GRAY);
                                    oa.setDuration(200);
                                    als.add(oa);
                                    
                                    oa = ObjectAnimator.ofObject(mTextview, "textColor", new ArgbEvaluator(), Color.GRAY, Color.WHITE);
                                    oa.setDuration(200);
                                    als.add(oa);

                                    oa = ObjectAnimator.ofObject(mTextview, "textColor", new ArgbEvaluator(), Color.WHITE, Color.WHITE);
                                    oa.setDuration(1000);
                                    als.add(oa);
                                    
                                    final AnimatorSet as = new AnimatorSet();
                                    as.playSequentially(als);
                                    as.addListener(new Animator.AnimatorListener() {
                                        
                                        public void onAnimationStart(Animator animation) {
                                        }
                                        
                                        public void onAnimationEnd(Animator animation) {
                                            mStartScroll = true;
                                        }
                                        
                                        public void onAnimationCancel(Animator animation) {
                                        }
                                        
                                        public void onAnimationRepeat(Animator animation) {
                                        }   
                                    });
                                    as.start();

                                    // Cleared before the new text is shown, so the flag is set
                                    // only after this entry's animation has ended.
                                    mStartScroll = false;                                    
                                    mTextview.setText(mText);
                                    // Releases the claim taken in the loop, so the end of this
                                    // voice can be detected.
                                    mPlaylistCurrentUpdating = false;
                                }
                            }
                        });
                    } else {
                        synchronized (Album.this) {
                            // Steps back to the last valid index so onPostExecute can still read
                            // mPlaylist.get(mPlaylistCurrent). For example, with 3 entries the
                            // index reaches 3 and is set to 2.
                            mPlaylistCurrent = mPlaylist.size() - 1;
                            // Any value other than PLAYER_PLAYING ends the loop after this pass,
                            // and the same happens when a stop task writes a request state.
                            mPlayStatus = PLAYER_VOICEFINISH;
                        }
                    }
                }
                // The poll interval comes from MyGlobal.sleep.
                MyGlobal.sleep();
            }
            
            return true;
        }
        
        /**
         * Runs after any exit from the loop, whether the list finished or a stop was requested. It
         * silences slot 0, unmarks the last entry, resets the list button and the pause, and sets
         * PLAYER_EMPTY last, which releases any task polling for it.
         */
        protected void onPostExecute(Boolean result) {
            synchronized (Album.this) {
                MyGlobal.stopVoice(0);
                mTextview.setOnTouchListener(null);                
                
                // mPlaylistCurrent is still in range here, because the end-of-list branch reset it
                // and a stop request leaves it at the entry that was playing.
                final int adapterIndex = mPlaylist.get(mPlaylistCurrent);
                MyAlbumArrayAdapter.AlbumItem item = mAdapter.getItem(adapterIndex);
                item.mPlaying = false;

                int firstposition = mListview.getFirstVisiblePosition();
                int lastposition = mListview.getChildCount() + firstposition - 1;
                
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    MyAlbumArrayAdapter.AlbumItem chkitem = mAdapter.getItem(i);
                    
                    if (chkitem == item) {
                        if (i >= firstposition && i <= lastposition) {
                            View targetView = mListview.getChildAt(i - firstposition);
                            mAdapter.getView(i, targetView, mListview);
                        }
                    }
                }
                
                // Shows the play icon again when playback ends on its own or is stopped.
                if (mListplay.isChecked()) {
                    mListplay.setChecked(false);                
                }
                mPause = false;
                mPlaylist.clear();
                // Written last, under the lock, after the playlist has been cleared. A waiting
                // stopAndPlayTask can then safely install a new list.
                mPlayStatus = PLAYER_EMPTY;
            }
        }
    }

    /**
     * Called after the play/pause button turns checked. When not paused, it queues the adapter
     * positions of checked rows in list order; for example, checked rows 1 and 4 give [1, 4]. When
     * paused, it resumes slot 0 and releases the locks.
     */
    public void listplay() {
        if (!mPause) {
            mAppointmentPlaylist.clear();
            for (int i = 0; i < mAdapter.getCount(); i++) {
                MyAlbumArrayAdapter.AlbumItem item = mAdapter.getItem(i);
                if (item.mChecked) {
                    mAppointmentPlaylist.add(Integer.valueOf(i));
                }
            }
            
            // With nothing checked, an alert is shown instead. The locks stay held until the
            // alert's close handler releases them and unchecks the button.
            if (mAppointmentPlaylist.size() == 0) {
                MyAlertView.create(mContext, "_alert", MyAlertView.ALERT_CHECK_OK, "音声が未選択です", null, "台詞を一つ以上チェックしてください", "閉じる", null, null, null, null, 
                        new OnClickListener() {
                            public void onClick(View view) {
                                MyAlertView.clear("_alert");
                                
                                MyGlobal.unlock();
                                MyGlobal.unlockBackKey();
                                
                                mListplay.setChecked(false);
                            }
                        }, null, null, Color.argb(128, 0, 0, 0), null, null, null);
                return;
            }

            // Selection is turned on so the list follows each entry as it starts.
            new stopAndPlayTask().setEnableSelection(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            mPause = false;
            MyGlobal.resumeVoice(0);
            
            MyGlobal.unlock();
            MyGlobal.unlockBackKey();
        }
    }
    
    /**
     * Pauses slot 0 without changing mPlayStatus, so playTask's loop keeps polling. The pause flag
     * makes the next listplay resume instead of restarting.
     */
    public void listpause() {
        mPause = true;
        MyGlobal.pauseVoice(0);
        
        MyGlobal.unlock();
        MyGlobal.unlockBackKey();
    }
    
    public void liststop() {
        // Clearing the pause first means the next listplay builds a fresh playlist instead of
        // resuming.
        mPause = false;
        new stopTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    
    /**
     * Requests a stop, waits in the background for playTask to reach PLAYER_EMPTY, then releases
     * the locks. If nothing is playing, the wait ends at once.
     */
    private class stopTask extends AsyncTask<Void, Integer, Boolean> {
        
        protected void onPreExecute() {
            synchronized (Album.this) {
                if (mPlayStatus != PLAYER_EMPTY) {
                    mPlayStatus = PLAYER_STOPREQUEST;
                }
            }
        }
        
        protected Boolean doInBackground(Void... params) {
            // Only the running playTask's onPostExecute sets PLAYER_EMPTY after a stop request.
            while (mPlayStatus != PLAYER_EMPTY) {
                MyGlobal.sleep();
            }
            
            return true;
        }
        
        protected void onPostExecute(Boolean result) {
            
            MyGlobal.unlock();
            MyGlobal.unlockBackKey();
        }
    }
    
    /**
     * Same stop-and-wait as stopTask. It finishes by removing this screen from the root controller
     * instead of unlocking.
     */
    private class stopAndBackTask extends AsyncTask<Void, Integer, Boolean> {
        
        protected void onPreExecute() {
            synchronized (Album.this) {
                if (mPlayStatus != PLAYER_EMPTY) {
                    mPlayStatus = PLAYER_STOPREQUEST;
                }
            }
        }
        
        protected Boolean doInBackground(Void... params) {
            while (mPlayStatus != PLAYER_EMPTY) {
                MyGlobal.sleep();
            }
            
            return true;
        }
        
        protected void onPostExecute(Boolean result) {
            MyGlobal.getRootViewController().removeView(mContext);
        }
    }
    
    /**
     * Stops any running playback with PLAYER_STOPREQUEST_FOR_PLAY, waits for PLAYER_EMPTY, then
     * starts a playTask on the queued positions from the first one.
     */
    private class stopAndPlayTask extends AsyncTask<Void, Integer, Boolean> {
        boolean mEnableSelection = false;
        
        public stopAndPlayTask setEnableSelection(boolean b) {
            mEnableSelection = b;
            return this;
        }
        
        protected void onPreExecute() {
            synchronized (Album.this) {
                if (mPlayStatus != PLAYER_EMPTY) {
                    mPlayStatus = PLAYER_STOPREQUEST_FOR_PLAY;
                }
            }
        }
        
        protected Boolean doInBackground(Void... args) {
            while (mPlayStatus != PLAYER_EMPTY) {
                MyGlobal.sleep();
            }
            
            return true;
        }
        
        /**
         * Runs under the Album lock. PLAYER_PLAYREQUEST marks the handover until the new playTask
         * sets PLAYER_PLAYING in its onPreExecute.
         */
        protected void onPostExecute(Boolean result) {
            synchronized (Album.this) {
                mPlayStatus = PLAYER_PLAYREQUEST;
                
                // The queue is moved into mPlaylist only now, after the old playTask has cleared
                // the list and released it.
                updatePlaylist();
                
                new playTask().setEnableSelection(mEnableSelection).setPlaylistCurrent(0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }        
        }        
    }
    
}
