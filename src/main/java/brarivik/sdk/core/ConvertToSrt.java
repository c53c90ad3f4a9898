/*
 * Builds SRT subtitle text from recognition result JSON strings. getWordList turns each string
 * into timed words, merge splits each word list into sentences at full-width punctuation, and
 * convert numbers the sentences and formats their times with getTime. Each input string yields its
 * own sentences, so no sentence spans two strings.
 */
package brarivik.sdk.core;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 转换为srt格式
 */
public class ConvertToSrt {

    /**
     * Reads bg and the ws array. Each ws entry contributes only its first cw candidate, with wb
     * and we scaled by 10 and offset by bg; for example, bg 1500 and wb 12 give start 1620. A
     * parse error is printed and rethrown, which aborts the whole conversion.
     */
    public static List<List<Word>> getWordList(List<String> vadList) throws JSONException {
        List<List<Word>> wordLists = new ArrayList<List<Word>>();
        for (int i = 0; i < vadList.size(); i++) {
            List<Word> wordList = new ArrayList<Word>();
            try {
                JSONObject o = JSON.parseObject(vadList.get(i));
                int begin = o.getIntValue("bg");
                JSONArray ws = o.getJSONArray("ws");
                for (int j = 0; j < ws.size(); j++) {
                    Word w = new Word();
                    JSONObject tempo = ws.getJSONObject(j).getJSONArray("cw").getJSONObject(0);
                    w.setText(tempo.getString("w"));
                    w.setStart(begin + tempo.getIntValue("wb") * 10);
                    w.setEnd(begin + tempo.getIntValue("we") * 10);
                    wordList.add(w);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                throw e;
            }


            wordLists.add(wordList);
        }
        return wordLists;
    }

    /**
     * Each block holds an index starting at 1, a begin --> end line and the text, followed by a
     * blank line.
     */
    public static String convert(List<String> vadList) throws IOException, JSONException {

        List<List<Word>> wordLists = getWordList(vadList);
        List<Sentence> sentenceList = merge(wordLists);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < sentenceList.size(); i++) {
            String text = sentenceList.get(i).getText();
            String begin = getTime(sentenceList.get(i).getStart() + "");
            String end = getTime(sentenceList.get(i).getEnd() + "");
            sb.append("" + (i + 1) + "\n");
            sb.append(begin + " --> " + end + "\n");
            sb.append(text + "\n\n");
        }
        return sb.toString();
    }

    public static List<Sentence> merge(List<List<Word>> wordLists) {
        List<Sentence> sentenceList = new ArrayList<Sentence>();
        for (int j = 0; j < wordLists.size(); j++) {
            StringBuffer tempText = new StringBuffer();
            int tempStart = -1;
            int tempEnd = 0;
            List<Word> wordList = wordLists.get(j);
            // A punctuation word closes the pending sentence, which ends at the punctuation's end
            // and leaves the mark out of the text. For example, A (100–300), B (300–500) and a
            // comma (500–520) give AB from 100 to 520.
            for (int i = 0; i < wordList.size(); i++) {
                if (IsPun(wordList.get(i))) {
                    // Punctuation with no pending text starts the sentence at its own start, so
                    // consecutive marks yield sentences with empty text.
                    if (tempStart == -1) {
                        tempStart = wordList.get(i).getStart();
                    }

                    Sentence s = new Sentence();
                    s.setText(tempText.toString());
                    s.setStart(tempStart);
                    s.setEnd(wordList.get(i).getEnd());
                    sentenceList.add(s);
                    tempText = new StringBuffer();
                    tempStart = -1;

                } else {

                    tempText.append(wordList.get(i).getText());
                    if (tempStart == -1) {

                        tempStart = wordList.get(i).getStart();
                    }
                    tempEnd = wordList.get(i).getEnd();
                }

            }
            // Text left after the last punctuation is flushed with the end of its last word.
            if (tempText.length() > 0 && tempStart != -1) {
                Sentence s = new Sentence();
                s.setText(tempText.toString());
                s.setStart(tempStart);
                s.setEnd(tempEnd);
                sentenceList.add(s);
            }
        }

        return sentenceList;

    }

    /**
     * Matches exactly the full-width comma, full stop, exclamation mark and question mark; ASCII
     * punctuation counts as ordinary text.
     */
    private static boolean IsPun(Word word) {
        if (word.getText().equals("，")
                || word.getText().equals("。")
                || word.getText().equals("！")
                || word.getText().equals("？")
                ) {
            return true;
        }

        return false;
    }


    /**
     * Formats a millisecond count as HH:MM:SS,mmm; for example, 3723004 gives 01:02:03,004. Hours
     * are not capped at two digits.
     */
    public static String getTime(String s) {
        int time = Integer.parseInt(s);
        String hour = "00";
        String minute = "00";
        String second = "00";
        String msecond = "000";
        if (time >= 3600000) {
            int h = time / 3600000;
            if (h < 10) {
                hour = "0" + h;
            } else {
                hour = "" + h;
            }
            time = time % 3600000;

        }

        if (time >= 60000) {
            int h = time / 60000;

            if (h < 10) {
                minute = "0" + h;
            } else {
                minute = "" + h;
            }
            time = time % 60000;

        }


        if (time >= 1000) {
            int h = time / 1000;

            if (h < 10) {
                second = "0" + h;
            } else {
                second = "" + h;
            }
            time = time % 1000;

        }

        if (time < 10) {
            msecond = "00" + time;
        } else if (time < 100) {
            msecond = "0" + time;
        } else {
            msecond = "" + time;
        }


        return hour + ":" + minute + ":" + second + "," + msecond;
    }
}
