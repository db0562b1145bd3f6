/*
 * Plays a video in a VideoView with a MediaController, from the app's external files directory or
 * from the remote URL built on video_url, and starts at once. The start time is noted so finish()
 * can measure how long the screen stayed open. finish() turns position and duration into whole
 * seconds and sets them as the result. When the intent has a courseId, it also passes them, with
 * the token data from SpUtils, to LearnRecordService.
 */
package com.zenrero.ccdemand.play;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.MediaController;
import android.widget.VideoView;

import com.elvetra.ljwx.R;
import com.zenrero.common.LearnRecordService;
import com.zenrero.common.utils.SpUtils;

import java.io.File;

/**
 * Plays an online video (the video_url setting followed by "videoId") or, with "isLocalPlay", the
 * downloaded file "videoId"."format". On leaving it hands back "current" and "totaltime" in
 * seconds and, for a course, starts LearnRecordService with what was watched.
 */
public class SpeedPlayActivity extends Activity {

    private VideoView videoView;

    /**
     * Read from elapsedRealtime, which keeps counting in deep sleep and ignores wall-clock
     * changes.
     */
    private long startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_play);
        Intent intent = getIntent();
        setTitle(intent.getStringExtra("videoTitle")); //视频名称
        videoView = findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        String videoId = intent.getStringExtra("videoId");
        if (intent.getBooleanExtra("isLocalPlay", false)) {
            //本地播放
            File file = new File(getExternalFilesDir(null), videoId + "." + intent.getStringExtra("format"));
            videoView.setVideoPath(file.getPath());
        } else {
            videoView.setVideoURI(Uri.parse(getString(R.string.video_url) + videoId));
        }
        videoView.start();
        startTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void finish() {
        // Milliseconds are truncated to seconds: 90_000 ms gives 90, and 999 ms gives 0.
        long current = videoView.getCurrentPosition() / 1000;
        long totalTime = videoView.getDuration() / 1000;
        Intent data = new Intent();
        data.putExtra("current", current);
        data.putExtra("totaltime", totalTime);
        setResult(RESULT_OK, data);
        String courseId = getIntent().getStringExtra("courseId");
        if (courseId != null) {
            // 上报学习记录
            SpUtils spUtils = SpUtils.getInstance(this);
            // The watched time is how long the screen was open, not the playback position: open 60
            // s at position 90 s sends "60" and "90".
            LearnRecordService.startService(this, String.valueOf(spUtils.readRefreshTokenAt()), spUtils.readRefreshToken(),
                    String.valueOf(spUtils.readTokenAt()), spUtils.readToken(),
                    courseId, getIntent().getStringExtra("sectionId"),
                    String.valueOf((SystemClock.elapsedRealtime() - startTime) / 1000),
                    String.valueOf(current), String.valueOf(totalTime));
        }
        // The result is set above, before super.finish(), so it reaches the caller.
        super.finish();
    }
}
