/*
 * Maps a voice type name to the absolute paths of a speech model file and a shared text file, both
 * kept in a "speech" folder under the app's external downloads directory, and reports whether all
 * such files are present. The constructor hands the voice type to setVoiceType, which sets both
 * paths together, and the getters return them afterwards. checkHasSpeechFile is static and needs
 * no instance; it checks the same directory and the same file names that setVoiceType chooses
 * from, plus the text file.
 */
package io.legado.app.xnovel.work.tts;

import android.content.Context;
import android.os.Environment;

import io.legado.app.xnovel.CompatUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class OnlineResource  implements IOnlineResourceConst {

    /**
     * Resolved once, when the class loads, from the application's external files directory for
     * downloads.
     */
    private static String downloadDir = CompatUtil.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).
            getAbsolutePath();
    /**
     * Every path this class builds starts here: the download directory followed by "/speech".
     */
    private static String speechDir = downloadDir + "/speech";

    /**
     * Set only by setVoiceType, and always together with textFilename.
     */
    private String modelFilename;
    private String textFilename;

    /**
     * An unknown voice type makes construction fail with the exception from setVoiceType, so any
     * constructed instance has both paths set.
     */
    public OnlineResource(Context context, String voiceType) throws IOException {
        setVoiceType(voiceType);
    }

    public String getModelFilename() {
        return modelFilename;
    }

    public String getTextFilename() {
        return textFilename;
    }

    /**
     * Unknown or null voice types throw before either field is assigned, so the previous filenames
     * stay. Comparing from the literal side lets a null voice type reach the throw instead of a
     * NullPointerException.
     */
    public void setVoiceType(String voiceType) throws IOException {
        String modelName;
        if ("ATTRACTIVE_M".equals(voiceType)) {
            modelName = "bd_etts_common_speech_yyjw_mand_eng_high_am-mgc_v3.6.0_20190117.dat";
        } else if("EMOTION_F1".equals(voiceType)) {
            modelName = "bd_etts_common_speech_f12_mand_eng_high_am-emph24k_v3.6.0_20191108.dat";
        }else if("EMOTION_F2".equals(voiceType)) {
            modelName = "bd_etts_common_speech_cp_mand_eng_high_am-sp_v3.6.0_20190612.dat";
        }else if("EMOTION_M".equals(voiceType)) {
            modelName = "bd_etts_common_speech_wyg_mand_eng_high_am-sp_v3.6.0_20190612.dat";
        }else if("ADULT_F".equals(voiceType)) {
            modelName = "bd_etts_common_speech_f7_mand_eng_high_am-mgc_v3.6.0_20190117.dat";
        }else if("ADULT_M".equals(voiceType)) {
            modelName = "bd_etts_common_speech_m15_mand_eng_high_am-mgc_v3.6.0_20190117.dat";
        }else if("SWEET_F".equals(voiceType)) {
            modelName = "bd_etts_common_speech_f17_mand_eng_high_am-emph24k_v3.6.0_20191108.dat";
        }else if("CUTE_F1".equals(voiceType)) {
            modelName = "bd_etts_common_speech_as_mand_eng_high_am-mgc_v3.6.0_20190117.dat";
        }else if("CUTE_F2".equals(voiceType)) {
            modelName = "bd_etts_common_speech_miduo_mand_eng_high_am-sp_v3.6.0_20190612.dat";
        }else if("CUTE_F3".equals(voiceType)) {
            modelName = "bd_etts_common_speech_f8_mand_eng_high_am-sp_v3.6.0_20190722.dat";
        }else if("LIVELY_F".equals(voiceType)) {
            modelName = "bd_etts_common_speech_c4_mand_eng_high_am-sp_v3.6.0_20190722.dat";
        }else if("TW_M".equals(voiceType)) {
            modelName = "bd_etts_common_speech_fduxiaotai_mand_eng_high_am-emph16k_v3.6.0_20191108.dat";
        }else{
            throw new RuntimeException("voice type is not in list");
        }

        // This text file is the same for every voice type; only the model file changes with the
        // voice.
        textFilename = speechDir + "/bd_etts_common_text_txt_all_mand_eng_middle_big_v3.4.2_20210319.dat";
        modelFilename = speechDir + "/" + modelName;

    }

    /**
     * Returns true only when all thirteen files exist: the twelve model files that setVoiceType
     * can choose and the shared text file. Adding a voice type to setVoiceType also means adding
     * its file name to this list, or the check can pass while that model is absent.
     */
    public static boolean checkHasSpeechFile(){
        List<String> fileList = new ArrayList<>();
        fileList.add("bd_etts_common_speech_yyjw_mand_eng_high_am-mgc_v3.6.0_20190117.dat");
        fileList.add("bd_etts_common_speech_f12_mand_eng_high_am-emph24k_v3.6.0_20191108.dat");
        fileList.add("bd_etts_common_speech_cp_mand_eng_high_am-sp_v3.6.0_20190612.dat");
        fileList.add("bd_etts_common_speech_wyg_mand_eng_high_am-sp_v3.6.0_20190612.dat");
        fileList.add("bd_etts_common_speech_f7_mand_eng_high_am-mgc_v3.6.0_20190117.dat");
        fileList.add("bd_etts_common_speech_m15_mand_eng_high_am-mgc_v3.6.0_20190117.dat");
        fileList.add("bd_etts_common_speech_f17_mand_eng_high_am-emph24k_v3.6.0_20191108.dat");
        fileList.add("bd_etts_common_speech_as_mand_eng_high_am-mgc_v3.6.0_20190117.dat");
        fileList.add("bd_etts_common_speech_miduo_mand_eng_high_am-sp_v3.6.0_20190612.dat");
        fileList.add("bd_etts_common_speech_f8_mand_eng_high_am-sp_v3.6.0_20190722.dat");
        fileList.add("bd_etts_common_speech_c4_mand_eng_high_am-sp_v3.6.0_20190722.dat");
        fileList.add("bd_etts_common_speech_fduxiaotai_mand_eng_high_am-emph16k_v3.6.0_20191108.dat");
        fileList.add("bd_etts_common_text_txt_all_mand_eng_middle_big_v3.4.2_20210319.dat");

        // Returns false at the first missing file. Only existence is tested, so a partly written
        // file still counts as present.
        for(int i=0;i<fileList.size();i++) {
            File file = new File(speechDir + "/" + fileList.get(i));
            if (!file.exists())
                return false;
        }
        // Reached only when every listed file was found.
        return true;
    }
}
