// Stand-in for the GVoice SDK's callback interface (com.gcloudsdk.gcloud.voice.IGCloudVoiceNotify).
package com.gcloudsdk.gcloud.voice;

/** Callbacks the engine delivers from Poll. */
public interface IGCloudVoiceNotify {
    void OnApplyMessageKey(int code);
    void OnQuitRoom(int code, String roomName);
    void OnReportPlayer(int code, String info);
    void OnDownloadFile(int code, String filePath, String fileId);
    void OnEnableMagicVoice(int code, String voiceType, boolean enabled);
    void OnEnableRecvMagicVoice(int code, boolean enabled);
    void OnEnableTranslate(int code, String roomName, int transType);
    void OnEvent(int deviceEvent, String info);
    int OnGetEncodeData(char[] data, int length, int[] outLength);
    int OnGetPcmData(char[] data, int length, int[] outLength, int[] outSampleRate, int[] outChannels, int[] outBits);
    void OnJoinRoom(int code, String roomName, int memberID);
    void OnKwsHandler(int code, String info);
    void OnMagicVoiceMsg(int code, String info);
    void OnMemberVoice(String roomName, int memberID, int status);
    void OnMicState(int state);
    void OnPcmPlayEnd();
    void OnPlayBGMEnd();
    void OnPlayRecordedFile(int code, String filePath);
    void OnPlayingData(char[] data, int length);
    void OnRSTS(int code, int srcLang, int targetLang, String srcText, String targetText, String targetFileId, int dur, String extra);
    void OnRSTSSpeechToSpeech(int code, int srcLang, int targetLang, String srcText, String targetText, String targetFileId, int dur, String extra);
    void OnRSTSSpeechToText(int code, int srcLang, int targetLang, String srcText, String targetText, int dur, String extra);
    void OnRSTSSubtitle(int code, int srcLang, int targetLang, String srcText, String targetText);
    void OnRealTimeTranslateText(String roomName, int memberID, String sessionID, int seq, String text);
    void OnRecordKaraokeDone(int code);
    void OnRecording(char[] data, int length);
    void OnRoleChanged(int code, String roomName, int memberID, int role);
    void OnRoomMemberInfo(int code, String roomName, int memberID, String openId);
    void OnSTTReport(int code, String transText, String openId, String fileId);
    void OnSentenceEnd();
    void OnSpeechFileToText(int code, String fileId, String text, int language);
    void OnSpeechFileTranslate(int code, String fileId, String text, String translatedText, int language);
    void OnSpeechToText(int code, String fileId, String text);
    void OnSpeechTranslate(int code, String fileId, String text, String translatedText, int language);
    void OnStatusUpdate(int code, String roomName, int memberID);
    void OnStreamSpeechToIntermediateText(String rawText);
    void OnStreamSpeechToText(int code, int error, String rawResult, String voicePath);
    void OnTextToSpeech(int code, String text, int language, String fileId);
    void OnTextToSpeechFile(int code, String text, int language, String filePath);
    void OnTextToStreamSpeech(int code, String text, int language);
    void OnTextTranslate(int code, int srcLang, String srcText, int targetLang, String targetText);
    void OnUploadFile(int code, String filePath, String fileId);
    void OnUserRndPcm(String openId, int memberID, int sampleRate, char[] data, int length);
    void OnMemberVoice(int[] members, int count);
    void OnMemberVoice(String roomName, String openId, int memberID, int status);
}
