/*
 * Connects a remote communication channel to the music screens. Intents and a "monitor" broadcast
 * drive commands to connected devices, and one callback handles their replies and pushed data.
 * Song lists arrive as JSON, are stored per IP in MusicActivity's static maps, are persisted
 * through SpUtil, and the list screen is then told through a Messenger on its handler. A
 * "sent_json_music_playsong" command resets playback state, creates an empty temp file with a
 * random UUID name and starts AudioPlayer on it, after which the stream callback appends that
 * song's packets to the file. The fields title, fullFileName and streamCount tie the play command
 * to its stream packets, so the command has to arrive before the packets it describes.
 */
package com.lannoro.vis.applications.eagvisplayer.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.lannoro.vis.applications.eagvisplayer.ui.MusicActivity;
import com.lannoro.vis.applications.eagvisplayer.ui.MusicPlayerActivity;
import com.lannoro.vis.applications.resources.utils.SpUtil;
import com.lannoro.vis.applications.eagvisplayer.utils.audio.AudioParam;
import com.lannoro.vis.applications.eagvisplayer.utils.audio.AudioPlayer;
import com.lannoro.vis.applications.resources.model.MusicIo;
import com.lannoro.vis.applications.resources.model.User;
import com.lannoro.vis.applications.resources.ui.CommunicationUtil;
import com.lannoro.vis.applications.resources.utils.FileManage;
import com.lannoro.vis.car.EagvisApplication;
import com.lannoro.vis.car.ICommunicationGages;
import com.lannoro.vis.common.EagvisEnum;
import com.lannoro.vis.entity.MediaFileEntity;
import com.lannoro.vis.entity.MessageHeaderEntity;
import com.lannoro.vis.utils.EagLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicDataService extends Service {
    /**
     * Root directory for streamed song files. Each playsong command deletes this whole directory
     * before creating a new file under it, so nothing stored here outlasts the next song.
     */
    public static final String LANNORO_PATH = Environment.getExternalStorageDirectory() + "/EAGVIS/Temp";
    /**
     * Counts packets appended in the current sequence. It is set to 0 by playsong, and by the
     * stream callback on terminating or unexpected package indexes. Only its positive check
     * decides whether a -2 packet gets written.
     */
    private  int streamCount=0;
    /**
     * Path of the file the current song streams into. Playsong sets it to the temp root plus a
     * random UUID, and every writeFile call in onReceiveStream targets it.
     */
    private String fullFileName = "";

    /**
     * Title of the song now playing. Stream packets are accepted only when their file name,
     * stripped of any directory part, equals this value.
     */
    private String title = "";

    private long fullFileLengh = 0;

    public CommunicationUtil communicationUtil = new CommunicationUtil();

    /**
     * Player for the current streamed song. It is static so it can also be handed to
     * MusicActivity, and each playsong releases the previous instance before building a new one.
     */
    public static AudioPlayer mAudioPlayer;

    private MyReceiver receiverBroad;


    @Override
    public void onCreate() {
        super.onCreate();


        // Listens for the "monitor" action, which carries the online and offline notices handled
        // by MyReceiver.
        IntentFilter filter = new IntentFilter();
        receiverBroad = new MyReceiver();
        filter.addAction("monitor");
        //注册
        registerReceiver(receiverBroad, filter);


    }


    /**
     * Sends change_switch_mobile to every connected user except the given IP. Example: with users
     * at .5 and .7 and ip .5, only .7 receives it. Playsong calls this so the device that started
     * the song is left out.
     */
    public void changeSwitchMobile(String ip) {

        ArrayList<User> users = communicationUtil.getUsers();

        for (User user : users) {
            if (user.getIPadress().equals(ip)==false) {
                changeSwitch(user.getIPadress());

            }
        }
    }

    /**
     * Dispatches on the "byValue" extra. "startup" must come first, because it sets up the gates
     * with receiveCallback, and every later reply arrives through that callback. The other values
     * need a non-empty "ip" extra. "oneFile" and "sentPercent" run Integer.parseInt on "index", so
     * a missing or non-numeric index throws and the outer catch absorbs it. START_STICKY lets the
     * system restart the service with a null intent, which the null check covers.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            String byValue = null;
            if (intent != null) {
                byValue = intent.getStringExtra("byValue");
            }

            if (byValue != null) {

                switch (byValue) {
                    case "startup":
                        communicationUtil.initCommunicationGates("com.lannoro.vis.MusicPlayer", "android.intent.category.DEFAULT", receiveCallback);
                        break;
                    case "musicAll":
                        String ipMusicAll = intent.getStringExtra("ip");
                        if (!"".equals(ipMusicAll) && ipMusicAll != null) {
                            musicAll(ipMusicAll);
                        }
                        break;
                    case "oneFile":
                        String ipOneFile = intent.getStringExtra("ip");
                        if (!"".equals(ipOneFile) && ipOneFile != null) {
                            String url = intent.getStringExtra("url");
                            String strIndex = intent.getStringExtra("index");
                            oneFile(ipOneFile, url, Integer.parseInt(strIndex));
                        }
                        break;
                    case "sentPercent":
                        String ipPercent = intent.getStringExtra("ip");
                        if (!"".equals(ipPercent) && ipPercent != null) {
                            String url = intent.getStringExtra("url");
                            String index = intent.getStringExtra("index");
                            String percent = intent.getStringExtra("percent");
                            sentPercent(ipPercent, url, Integer.parseInt(index), percent);
                        }
                        break;

                    case "changeSwitch":
                        String ipChangeSwitch = intent.getStringExtra("ip");
                        if (!"".equals(ipChangeSwitch) && ipChangeSwitch != null) {

                            changeSwitch(ipChangeSwitch);
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Posts what code 300 to MusicActivity's handler, with the user list under "users" and the
     * flag under "isOnline". The Messenger wraps a handler in this process, but send still
     * declares RemoteException, so it has to be caught.
     */
    public void byValueHandler(ArrayList<User> users, boolean isOnline) {

        Message msg = new Message();
        msg.what = 300;
        try {
            Messenger messenger = new Messenger(MusicActivity.myHandler);
            Bundle bundle2 = new Bundle();
            bundle2.putParcelableArrayList("users", users);
            bundle2.putBoolean("isOnline", isOnline);
            msg.setData(bundle2);
            messenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts code 400 to MusicActivity with the flag and the song. Playsong calls it with false
     * when the command has no start offset.
     */
    public void fragmentChange(boolean fragmentFlag, MusicIo musicIo) {
        Message msg = new Message();
        msg.what = 400;
        try {
            Messenger messenger = new Messenger(MusicActivity.myHandler);
            Bundle bundle2 = new Bundle();
            bundle2.putBoolean("fragmentFlag", fragmentFlag);
            bundle2.putParcelable("musicIo", musicIo);
            msg.setData(bundle2);
            messenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    public String createFileDir(String ip) {
        if (TextUtils.isEmpty(ip)) {
            return "";
        }

        String[] strings = ip.split("\\.");
        if (strings.length > 3 == false) {

            return "";
        }

        String fileName = strings[3];
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }

        File fileDir = new File(LANNORO_PATH + "/" + fileName);


        if (fileDir.exists()) {
            fileDir.delete();
        }
        fileDir.mkdirs();


        return fileDir.getAbsolutePath();
    }

    /**
     * Packs the sample rate and channel config into an AudioParam, always with 16-bit PCM samples.
     */
    private AudioParam getAudioParam(int frequency, int channel) {

        AudioParam audioParam = new AudioParam();
        audioParam.mFrequency = frequency;
        audioParam.mChannel = channel;
        audioParam.mSampBit = AudioFormat.ENCODING_PCM_16BIT;
        return audioParam;
    }


    /**
     * Parses a reply shaped {"json":[...]} into one MusicIo per element. A missing or mistyped
     * field throws JSONException, which skips storing the whole list and sending the notice to the
     * list screen. On success the list replaces this IP's entry in MusicActivity.musicsMap, and
     * the whole map is persisted under "musicsMap".
     */
    private void analysisData(String ip, String data) {

        ArrayList<MusicIo> musicIos = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONArray jsonArray = jsonObject.getJSONArray("json");


            for (int i = 0; i < jsonArray.length(); i++) {

                // Re-parses each element from its string form, so an element that is not a JSON
                // object throws here.
                JSONObject jsonIO = new JSONObject(jsonArray.get(i).toString());

                MusicIo musicIo = new MusicIo();
                musicIo.setId(jsonIO.getInt("id"));

                musicIo.setAlbum(jsonIO.getString("album"));
                musicIo.setAlbumId(jsonIO.getInt("albumId"));
                musicIo.setArtist(jsonIO.getString("artist"));
                musicIo.setTitle(jsonIO.getString("title"));
                musicIo.setUrl(jsonIO.getString("url"));
                musicIo.setSize(jsonIO.getString("size"));
                musicIo.setTime(jsonIO.getString("time"));
                // Every entry gets an empty EgvisUrl, whatever the reply contains.
                musicIo.setEgvisUrl("");
                musicIo.setIP(jsonIO.getString("IP"));

                musicIos.add(musicIo);


            }

            MusicActivity.musicsMap.put(ip, musicIos);
            SpUtil.putMap(EagvisApplication.getInstance(), "musicsMap", MusicActivity.musicsMap);

            // Finds the ipsMap key whose value is this IP. If several keys match, the last one
            // visited wins. If none match, the index stays 0.
            int fIndex = 0;
            for (Integer index : MusicActivity.ipsMap.keySet()) {

                if (MusicActivity.ipsMap.get(index).equals(ip)) {
                    fIndex = index;
                }
            }

            // The list screen gets code 200 with the index in arg1 only while isMusicList is 0.
            // Playsong sets it to 1 and MyReceiver sets it back to 0, so lists arriving during
            // playback are stored without this notice.
            if (MusicActivity.isMusicList == 0) {
                Message msg = new Message();
                msg.what = 200;
                try {
                    msg.arg1 = fIndex;
                    Messenger messenger = new Messenger(MusicActivity.myHandler);

                    messenger.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

            }


        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


    /**
     * Opens in append mode, so each call extends the song file the AudioPlayer was pointed at. On
     * an I/O error the stack trace is printed and that packet's bytes are lost. The finally block
     * closes the stream on every path.
     */
    private void writeFile(byte[] data, String file_path) {
        long currentTime = System.currentTimeMillis();


        FileOutputStream fileOutputStream = null;

        try {
            fileOutputStream = new FileOutputStream(file_path, true);
            fileOutputStream.write(data);
            fileOutputStream.flush();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


    }


    /**
     * Requests a device's full song list. The reply comes back through onReceiveCommand as
     * get_client_music_all and goes to analysisData.
     */
    public void musicAll(String ip) {
        communicationUtil.sendOnlyHeaderCommand(ip, "get_client_music_all", EagvisEnum.ExecutorType.ACTIVITY, "com.lannoro.vis.MusicPlayer", receiveCallback);
    }


    /**
     * Asks a device for one song by url and index, sent as JSON. If a put fails, the object built
     * so far is still sent.
     */
    public void oneFile(String ip, String url, Integer index) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("url", url);
            jsonObject.put("index", index);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        communicationUtil.sendJsonCommand(ip, "get_client_music_one_file", EagvisEnum.ExecutorType.ACTIVITY, "com.lannoro.vis.MusicPlayer", jsonObject.toString(), receiveCallback);
    }


    /**
     * Same as oneFile plus a percent field, sent as get_client_music_percent.
     */
    public void sentPercent(String ip, String url, Integer index, String percent) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("url", url);
            jsonObject.put("index", index);
            jsonObject.put("percent", percent);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        communicationUtil.sendJsonCommand(ip, "get_client_music_percent", EagvisEnum.ExecutorType.ACTIVITY, "com.lannoro.vis.MusicPlayer", jsonObject.toString(), receiveCallback);
    }

    public void changeSwitch(String ip) {
        communicationUtil.sendOnlyHeaderCommand(ip, "change_switch_mobile", EagvisEnum.ExecutorType.ACTIVITY, "com.lannoro.vis.MusicPlayer", receiveCallback);
    }


    /**
     * One callback serves every command this service sends, and also the commands and streams that
     * devices push to it.
     */
    private ICommunicationGages receiveCallback = new ICommunicationGages() {

        @Override
        public void requestProgress(EagvisEnum.RequestProgress flag, String proInfo) {
            EagLog.e("Eagvis", "发送命令后，返回的结果: flag = " + flag + " proInfo = " + proInfo);


        }

        // Switches on the command text. Empty text is ignored, and unknown commands do nothing.
        // Any exception in a case, such as a parse error, is caught at the end, so one bad message
        // leaves the callback usable for later ones.
        @Override
        public void onReceiveCommand(String ip, MessageHeaderEntity mEntity) {
            try {

                EagLog.e("Eagvis", "车机端接收手机端的命令: " + mEntity.getCommandText());

                if (TextUtils.isEmpty(mEntity.getCommandText())) {
                    return;
                }


                String mesage = mEntity.getMessageBody();
                switch (mEntity.getCommandText()) {

                    case "get_client_music_all":

                        analysisData(ip, mesage);

                        break;


                    case "sent_json_music_switchmode":

                        // The message body is the numeric play mode. A non-numeric body throws
                        // before the player screen is notified.
                        MusicActivity.iscycle = Integer.parseInt(mesage);

                        try {

                            //通知播放界面改变播放方式的图片
                            Message message1 = new Message();
                            message1.what = 200;
                            Messenger messenger1 = new Messenger(MusicPlayerActivity.myHandler);
                            messenger1.send(message1);

                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }


                        break;


                    case "sent_json_music_stop":


                        // Stop and plays both send the same bare code 400 to MusicPlayerActivity.
                        // The isPlay value set just before it is the only difference between the
                        // two.
                        MusicActivity.isPlay = false;


                        try {

                            Message message1 = new Message();
                            message1.what = 400;
                            Messenger messenger1 = new Messenger(MusicPlayerActivity.myHandler);
                            messenger1.send(message1);

                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }

                        break;

                    case "sent_json_music_plays":
                        MusicActivity.isPlay = true;

                        try {

                            Message message1 = new Message();
                            message1.what = 400;
                            Messenger messenger1 = new Messenger(MusicPlayerActivity.myHandler);
                            messenger1.send(message1);

                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }

                        break;

                    case "sent_json_music_playsong":


                        try {

                            // Removes the whole temp directory, including the previous song's
                            // file. A failure here is only printed, and setup continues.
                            String filePath = Environment.getExternalStorageDirectory().toString()+ "/EAGVIS/Temp";

                            FileManage.deleteDir(new File(filePath));
                        }catch (Exception e)
                        {
                            e.printStackTrace();

                        }

                        try {

                            MusicActivity.isPlay = true;
                            // Raises AudioPlayer's static mThreadExitFlag and zeroes the shared
                            // position and duration statics before the old players are released.
                            AudioPlayer.mThreadExitFlag = true;

                            MusicActivity.positionExt = 0;
                            MusicActivity.playbackHeadPositionExt = 0;
                            MusicActivity.duration = 0 ;
                            // Setting isMusicList to 1 stops analysisData from sending list
                            // notices while this song plays.
                            MusicActivity.isMusicList = 1;
                            fullFileName = LANNORO_PATH + "/";

                            int channel = AudioFormat.CHANNEL_CONFIGURATION_STEREO;

                            if(mAudioPlayer!=null) {
                                   mAudioPlayer.release();
                            }
                            if (MusicActivity.mediaPlayer != null) {
                                MusicActivity.mediaPlayer.release();
                                MusicActivity.mediaPlayer = null;
                            }

                            // Recreates the temp root, which deleteDir above may have removed.
                            File file = new File(fullFileName);
                            if (!file.exists()) {
                                file.mkdirs();
                            }
                            // A random UUID name gives each song a fresh file, so appended packets
                            // never land in an earlier song's file.
                            fullFileName = fullFileName + UUID.randomUUID();

                            MusicActivity.curPlayIp = ip;
                            MusicActivity.selectIp = ip;
                            MediaFileEntity mediaFileEntity = new MediaFileEntity();

                            JSONObject jsonObject = new JSONObject(mesage);
                            // Fills mediaFileEntity from the JSON body. Index, samplerate, length
                            // and duration are parsed as numbers below, so a non-numeric value
                            // throws, and the outer handler catches it after the old players were
                            // already released.
                            mediaFileEntity.setDeclaredFields(jsonObject);
                            MusicIo music = new MusicIo();
                            music.setId(Integer.parseInt(mediaFileEntity.getIndex()));
                            music.setTime(mediaFileEntity.getDuration());
                            music.setArtist(mediaFileEntity.getArtist());
                            music.setTitle(mediaFileEntity.getTitle());

                            MusicActivity.playPosition =  music.getId();

                            mAudioPlayer = new AudioPlayer();


                            // Picks channel and rate from the title's extension. Example: "x.m4a"
                            // or "x.amr" plays mono at the declared rate. "song.AAC" declared at
                            // 22050 plays stereo at 44100. Any other title plays stereo at the
                            // declared rate.
                            int fre = Integer.parseInt(mediaFileEntity.getSamplerate());
                            if (mediaFileEntity.getTitle().endsWith(".m4a") || mediaFileEntity.getTitle().endsWith(".M4A") ||
                                    mediaFileEntity.getTitle().endsWith(".amr") || mediaFileEntity.getTitle().endsWith(".AMR")) {
                                channel = AudioFormat.CHANNEL_CONFIGURATION_MONO;
                            } else if (mediaFileEntity.getTitle().endsWith(".aac") || mediaFileEntity.getTitle().endsWith(".AAC")) {
                                fre = 44100;
                            }
                            AudioParam audioParam = getAudioParam(fre, channel);
                            mAudioPlayer.setAudioParam(audioParam);

                            mAudioPlayer.prepare();
                            MusicActivity.mAudioPlayer = mAudioPlayer;
                            MusicActivity.position = Integer.parseInt(mediaFileEntity.getIndex());
                            title = mediaFileEntity.getTitle();
                            fullFileLengh = Long.parseLong(mediaFileEntity.getLength());

                            MusicActivity.duration = Integer.parseInt(mediaFileEntity.getDuration());

                            // The command parameter is a start offset in seconds, stored in
                            // milliseconds: "30" gives 30000. With an offset, the song goes into
                            // MusicActivity.musicIo and code 700 is posted. Without one, the
                            // offset is 0 and fragmentChange(false, music) runs.
                            if (!"".equals(mEntity.getCommandParameter())) {
                                MusicActivity.playbackHeadPositionExt = Integer.parseInt(mEntity.getCommandParameter()) * 1000;
                                MusicActivity. musicIo = music;

                                Message message = new Message();
                                message.what = 700;
                                try {
                                    Messenger messenger = new Messenger(MusicActivity.myHandler);
                                    messenger.send(message);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }

                            } else {
                                MusicActivity.playbackHeadPositionExt = 0;
                                fragmentChange(false, music);
                            }


                            // Sets the count to 0 so the new song's packet sequence starts fresh.
                            streamCount = 0;

                            File fileDir = new File(fullFileName);

                              // The player starts only if the UUID file was newly created. The
                              // file starts empty, and onReceiveStream fills it afterwards.
                              if (!fileDir.exists()) {
                                   if (fileDir.createNewFile()) {
                                       mAudioPlayer.setPath(fullFileName);
                                       mAudioPlayer.play();
                                   }
                               }


                            try
                            {
                                // Code 500 sends the title to MusicActivity under "musicName".
                                Message message1 = new Message();
                                message1.what = 500;

                                Bundle bundle = new Bundle();
                                bundle.putString("musicName",title);
                                message1.setData(bundle);

                                Messenger messenger = new Messenger(MusicActivity.myHandler);
                                messenger.send(message1);
                            }catch (RemoteException e)
                            {
                                e.printStackTrace();
                            }


                            // Runs only after the player and screens are set up. It sends the
                            // switch command to every connected device except the sender.
                            changeSwitchMobile(ip);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;

                    default:
                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        // Appends packets of the current song to fullFileName, choosing what to do from
        // packageIndex and from whether the header carries a command parameter. The sender's file
        // name is cut to its last path segment before comparing it with title. Example:
        // "/sdcard/Music/a.mp3" becomes "a.mp3".
        @Override
        public void onReceiveStream(String ip, MessageHeaderEntity mEntity, int packageIndex, byte[] fileData) {

            EagLog.e("Eagvis", "车机端接收手机端的流命令: " + mEntity.getCommandText());


            String fileName = mEntity.getFileName();
            if (fileName != null && !"".equals(fileName)) {
                fileName = fileName.replaceAll("^.+/", "");
            }


            // Packets of another file than the current song are ignored
            if (fileName == null || !fileName.equals(title)) {
                // streamCount is never negative here, so this branch leaves it unchanged for
                // another file's packets.
                if (packageIndex == -1) {
                    if (streamCount > 0) {
                        return;
                    }

                    streamCount = 0;
                }
                return;
            }

            if (fileName.equals(title)) {


                // No parameter means plain playback. A 1 packet is appended and counted. A -1
                // packet is appended as the last one and resets the count. Any other index only
                // resets the count.
                if ("".equals(mEntity.getCommandParameter()) || mEntity.getCommandParameter() == null) {

                    if (packageIndex == 1) {
                        writeFile(fileData, fullFileName);
                        streamCount++;
                    } else {
                        if (streamCount >= 0) {
                            if (packageIndex == -1) {
                                writeFile(fileData, fullFileName);
                            }
                        }
                        streamCount = 0;
                    }
                } else {
                    // A parameter means playback started at an offset. A 2 packet is appended and
                    // counted. A -2 packet is appended only after at least one 2 packet. Any index
                    // other than 2, including -2, then resets the count to 0.
                    EagLog.e("xiong2", "滚动条发生变化");
                    if (packageIndex == -2) {


                        if (streamCount > 0) {
                            writeFile(fileData, fullFileName);

                        } else {

                            streamCount = 0;
                        }

                    }
                    if (packageIndex == 2) {
                        writeFile(fileData, fullFileName);
                        streamCount++;
                    } else {
                        streamCount = 0;
                    }

                }


            }
        }


        // If MusicActivity.isOnLine is set, it is cleared and the user list is posted as online.
        // When no users are connected, an empty list is posted instead, but only if ISONE is false
        // and CreateActivityNumber is positive. After that, each connected user whose IP has no
        // entry in musicsMap is asked for its song list, so IPs already present are not asked
        // again.
        @Override
        public void onServiceConnected() {
            EagLog.e("Eagvis", "EAGVIS通信连接成功");

            ArrayList<User> users = communicationUtil.getUsers();
            if (MusicActivity.isOnLine) {
                MusicActivity.isOnLine = false;

                if (!users.isEmpty()) {
                    byValueHandler(users, true);
                } else {


                    if (!MusicActivity.ISONE) {
                        if (MusicActivity.CreateActivityNumber > 0) {
                            byValueHandler(new ArrayList<User>(), true);
                        }
                    }
                }
            }
            for (User user : users) {
                if (MusicActivity.musicsMap.get(user.getIPadress()) == null) {
                    musicAll(user.getIPadress());
                }
            }
        }

        @Override
        public void onServiceDisconnected() {
            EagLog.e("Eagvis", "EAGVIS通信失败");

        }
    };


    /*自定义广播*/
    class MyReceiver extends BroadcastReceiver {
        /**
         * Handles "monitor" broadcasts whose "flag" extra is "online" or "offline". Resetting
         * isMusicList to 0 lets list replies notify the list screen again. A missing flag throws,
         * and the catch below absorbs it.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                MusicActivity.isMusicList = 0;

                if (intent.getStringExtra("flag").equals("online")) {

                    MusicActivity.isOnLine = false;


                    ArrayList<User> users = communicationUtil.getUsers();


                    // The new device becomes the selected one only while MusicActivity.index is 0.
                    if (MusicActivity.index == 0) {
                        MusicActivity.selectIp = intent.getStringExtra("ip");

                    }


                    EagLog.e("Eagvis2018", MusicActivity.selectIp + " 已经上线----");

                    byValueHandler(users, true);


                    // Requests the new device's song list, the same request musicAll sends.
                    communicationUtil.sendOnlyHeaderCommand(intent.getStringExtra("ip"), "get_client_music_all", EagvisEnum.ExecutorType.ACTIVITY, "com.lannoro.vis.MusicPlayer", receiveCallback);
                } else if (intent.getStringExtra("flag").equals("offline")) {
                    String ip = intent.getStringExtra("ip");
                    EagLog.e("Eagvis2018", ip + " 已经下线----");

                    // When the selected device leaves, the selection falls back to loopback. That
                    // device's song list is then removed from the map, and the smaller map is
                    // persisted.
                    if (MusicActivity.selectIp.equals(ip)) {
                        MusicActivity.selectIp = "127.0.0.1";
                    }

                    ArrayList<User> users = communicationUtil.getUsers();
                    byValueHandler(users, false);

                    MusicActivity.musicsMap.remove(ip);
                    SpUtil.putMap(EagvisApplication.getInstance(), "musicsMap", MusicActivity.musicsMap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

}
