/*
 * Lists the device's external audio media, sorted by title key, as MusicIo objects. It keeps only
 * files larger than 800 KiB whose path does not contain EAGVIS/Temp. The caller's Context supplies
 * the content resolver.
 */
package com.lannoro.vis.applications.eagvisplayer.model;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Audio.Media;

import com.lannoro.vis.applications.resources.model.MusicIo;
import com.lannoro.vis.utils.EagLog;

import java.util.ArrayList;

public class MusicLocalData {
	Context context;
	
	public MusicLocalData(Context context) {
		this.context = context;
	}
	
	/**
	 * 获取音频文件
	 */
	public ArrayList<MusicIo>  scanAllAudioFiles() {
		ArrayList<MusicIo> audioList = new ArrayList<MusicIo>();
		Cursor cursor = context.getContentResolver().query(
				Media.EXTERNAL_CONTENT_URI, null, null, null,
				Media.TITLE_KEY);
		
		// When the query gives no cursor, the caller gets an empty list, not null.
		if(cursor == null) {
			return audioList;
		}
		// The first moveToNext goes from the start position to the first row; when it returns
		// false the result set is empty and the loop never runs.
		if (cursor.moveToNext()) {	
			while(!cursor.isAfterLast()) {
				int id = cursor.getInt(cursor.getColumnIndexOrThrow(Media._ID));
				String title = cursor.getString(cursor.getColumnIndexOrThrow(Media.TITLE));
				String album = cursor.getString(cursor.getColumnIndexOrThrow(Media.ALBUM));
				int albumId = cursor.getInt(cursor.getColumnIndex(Media.ALBUM_ID));
				String artist = cursor.getString(cursor.getColumnIndexOrThrow(Media.ARTIST));
				String url = cursor.getString(cursor.getColumnIndexOrThrow(Media.DATA));
				int length = cursor.getInt(cursor.getColumnIndexOrThrow(Media.DURATION));
				Long fileSize = cursor.getLong(cursor.getColumnIndexOrThrow(Media.SIZE));  
				
				EagLog.i("newClient", "scanAllAudioFiles: artist ============ " + artist);
				// The threshold is 1024 * 800 = 819,200 bytes, so a 500,000-byte clip is dropped
				// and a 3,000,000-byte song is kept.
				if(fileSize > 1024 * 800){
					MusicIo mp3Info = new MusicIo();
					mp3Info.setId(id);
					mp3Info.setArtist(artist);
					mp3Info.setSize(fileSize + "");
					mp3Info.setTitle(title);
					mp3Info.setTime(length + "");
					mp3Info.setUrl(url);
					mp3Info.setAlbum(album);
					mp3Info.setAlbumId(albumId);
					// Files under an EAGVIS/Temp path are left out even when they are large
					// enough.
					if(url.indexOf("EAGVIS/Temp") == -1) {
						audioList.add(mp3Info);
					}
				}
				cursor.moveToNext();
	        }
		}
		return audioList;
	}
}
