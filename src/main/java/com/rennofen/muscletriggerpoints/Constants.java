package com.rennofen.muscletriggerpoints;

/**
 * Shared Hawk keys and remote addresses.
 */
public class Constants {

    public static final String EMAIL = "info@app-maker.example";
    public static final String MASSAGE_TECHNIQUES_URL = "https://play.google.com/store/apps/details?id=com.example.massage";
    /**
     * The video file name and then "?alt=media" are appended to this, so it must end with "/".
     * The system property video.url replaces it, e.g. to point at a server on this machine.
     */
    public static final String VIDOEOS_URL = System.getProperty("video.url", "https://firebasestorage.googleapis.com/v0/b/YOUR_FIREBASE_BUCKET/o/");
    /**
     * Hawk values are read back under these exact strings; changing one drops settings already
     * saved.
     */
    public static final String REMEBER_AUDIO_SETTING = "AUDIO_SETTING";
    public static final String AUDIO_VOLUME = "AUDIO_VOLUNME";
    public static final String LEARN_MUSCLES_URL= "https://play.google.com/store/apps/details?id=com.example.learnmuscles";
    public static final String ANATOMY_QUIZ_URL =  "https://play.google.com/store/apps/details?id=com.example.anatomyquiz";
    public static final String SKELETAL_ANATOMY_URL = "https://play.google.com/store/apps/details?id=com.example.skeleton3d";
    public static final String ORGAN_ANATOMY_URL = "https://play.google.com/store/apps/details?id=com.example.organsanatomy";

}
