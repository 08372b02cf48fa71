package io.legado.app.xnovel.work.tts;

/**
 * Constants shared by the TTS resource classes. OnlineResource reads none of them: its voice
 * types and file names are written out where they are used.
 */
public interface IOnlineResourceConst {
}
