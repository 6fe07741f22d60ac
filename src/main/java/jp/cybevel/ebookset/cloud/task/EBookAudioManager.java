/*
 * Keeps one lazily created instance that owns two independent MediaPlayers: one for page audio,
 * loaded synchronously from a file in the current book's audio directory, and one for background
 * music, streamed from the current BGM link and started once asynchronous preparation finishes.
 * Page audio remembers which file is loaded, so play on that same file resumes instead of
 * reloading, and close releases the player and forgets the file. startBgm always stops any
 * previous BGM first, so at most one BGM player exists.
 */
package jp.cybevel.ebookset.cloud.task;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.File;

import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * ビューアの音声管理
 * ページ音声(maindataのaudio[0].file、本のmp3ディレクトリに展開済み)とBGM(maindataのbgm.link)を再生する。
 * ページが替わるとEBookDataViewer.checkLink / checkLinkLandがclose()でページ音声を止める。
 */
public class EBookAudioManager {

	static final String TAG = "EBookAudioManager";

	private static EBookAudioManager mIns;

	/**ページ音声*/
	private MediaPlayer mPlayer;
	private String mCurFile;

	/**BGM*/
	private MediaPlayer mBgmPlayer;

	private EBookAudioManager() {
	}

	/**
	 * Created on the first call and the same instance is returned after that.
	 */
	public static EBookAudioManager getIns() {
		if (mIns == null) {
			mIns = new EBookAudioManager();
		}
		return mIns;
	}

	/**再生中のページ音声*/
	public boolean isPlaying(String file) {
		// False when there is no player, the file is null, or another file is loaded, so only the
		// file that is actually loaded can report playing.
		return mPlayer != null && file != null && file.equals(mCurFile) && mPlayer.isPlaying();
	}

	/**ページ音声の再生、同じ音声を一時停止していた場合は続きから再生*/
	public void play(String file) {
		// Same file with a live player: start continues from where pause left it instead of
		// reopening the file.
		if (mPlayer != null && file.equals(mCurFile)) {
			mPlayer.start();
			return;
		}
		// Any other file releases the current player first, so only one page audio plays at a
		// time.
		close();
		File audio = new File(EBookTask.getCurrentAudioDir(), file);
		try {
			mPlayer = new MediaPlayer();
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mPlayer.setDataSource(audio.getAbsolutePath());
			mPlayer.prepare();
			mPlayer.start();
			// Recorded only after start succeeds; on failure close in the catch leaves mCurFile
			// null.
			mCurFile = file;
		} catch (Exception e) {
			EBookUtil.LogE(TAG, "play error " + audio.getAbsolutePath() + " : " + e.getMessage());
			close();
		}
	}

	/**ページ音声の一時停止*/
	public void pause() {
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.pause();
		}
	}

	/**ページ音声の停止*/
	public void close() {
		if (mPlayer != null) {
			try {
				// stop can throw when the player never reached a prepared state (for example after
				// a failed setDataSource); release still runs.
				mPlayer.stop();
			} catch (Exception e) {
			}
			mPlayer.release();
			mPlayer = null;
		}
		mCurFile = null;
	}

	/**BGM再生(maindataでuse=Yの場合)*/
	public void startBgm() {
		closeBgm();
		// A book without BGM still has the previous BGM stopped by closeBgm above.
		if (!EBookDataViewer.getIns().isCurBgm()) {
			return;
		}
		try {
			mBgmPlayer = new MediaPlayer();
			mBgmPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mBgmPlayer.setDataSource(EBookDataViewer.getIns().getCurBgmLink());
			mBgmPlayer.setLooping(EBookDataViewer.getIns().isCurBgmRefeat());
			mBgmPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			// Returns at once; the stream is prepared in the background and the listener above
			// starts it.
			mBgmPlayer.prepareAsync();
		} catch (Exception e) {
			EBookUtil.LogE(TAG, "bgm error " + e.getMessage());
			closeBgm();
		}
	}

	public void closeBgm() {
		if (mBgmPlayer != null) {
			try {
				mBgmPlayer.stop();
			} catch (Exception e) {
			}
			mBgmPlayer.release();
			mBgmPlayer = null;
		}
	}
}
