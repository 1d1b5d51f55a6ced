/*
 * Holds static helpers for spoken-word practice: reversing an ArrayMap of word lists, and turning
 * a 0 to 1 score into a bonus, a deduction or a letter grade. Others count per-word status strings
 * "BAD", "GOOD" and "OKAY", post Handler messages, show a toast chosen by a recognizer rejection
 * code, and fade a progress wheel in or out. The methods share no state and can be called in any
 * order.
 */
package com.galteren.android.core.newdesign.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.widget.Toast;

import com.galteren.android.core.R;
import com.galteren.android.core.data.db.content.EcWord;
import com.galteren.android.core.util.NetworkHelper;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class EcSponkenUtils {

    public static ArrayMap<Integer,List<EcWord>> getMapReverse(ArrayMap<Integer, List<EcWord>> map){

        ArrayMap<Integer, List<EcWord>> result_map = new ArrayMap<Integer, List<EcWord>>();
        List<Integer> list_Key = new ArrayList<>();
        // Keys are gathered in the map's iteration order and reversed; each value is then found by
        // a second scan over all entries.
        for (Map.Entry<Integer, List<EcWord>> m : map.entrySet()) {
            list_Key.add(m.getKey());
        }
        Collections.reverse(list_Key); // 排序
        for (int i = 0; i < list_Key.size(); i++) {

            int key = list_Key.get(i);
            for (Map.Entry<Integer, List<EcWord>> m : map.entrySet()) {
                // m.getKey() is unboxed for comparison with the int key, so values, not Integer
                // references, are compared.
                if (m.getKey() == key) {
                    result_map.put(key, m.getValue());
                    break;
                }
            }

        }

        return result_map;

    }
    /**
     * 评判分数获得积分
     */
    public static double getScore(double sScorel) {

        DecimalFormat df = new DecimalFormat("##.00", new DecimalFormatSymbols(Locale.US));

        double result = 0;

        // listScore gives 0.80, 0.81 up to 0.99. A score equal to entry i after two-decimal
        // rounding earns (79 - i)/100; for example, 0.85 matches i = 5 and returns 0.74. A score
        // of 1.00, a score with more than two decimals, or anything outside 0.80 to 1.00 returns
        // 0.
        List<Double> list_Ok_Score = listScore();

        if (sScorel >= 0.80 && sScorel <= 1.00) {

            // score 为这次评分结果
            for (int i = 0; i < list_Ok_Score.size(); i++) {

                if (sScorel == Double.parseDouble(df.format(list_Ok_Score
                        .get(i)))) {

                    Double d = Double.valueOf(df.format(100 - (i + 21)));

                    result = Double.parseDouble(df.format(d / 100));
                }

            }

        } else {

            Log.i("TAG", "分数不属于这个范围区间");
        }

        return result;
    }

    /**
     * 扣分项
     */
    public static double getRedScore(double sScore) {
        // score 为这次评分结果
        DecimalFormat df = new DecimalFormat("##.00", new DecimalFormatSymbols(Locale.US));

        double result = 0;

        if (sScore >= 0.76 && sScore <= 1.00) {

            result = 0;

        } else {

            // Below 0.76 or above 1.00, the deduction is (76 - score*100)/100 rounded to two
            // places; for example, 0.50 gives 0.26.
            Double d = 100 - (sScore * 100 + 24);

            result = Double.parseDouble(df.format(d/100));
        }

        return result;
    }

    public static double getAllScore(double sScore) {
        // score 为这次评分结果
        DecimalFormat df = new DecimalFormat("##.00", new DecimalFormatSymbols(Locale.US));
        double result = 0;

        // Scores from 0.76 to 1.00 give 0, and four narrow low bands give fixed values from 0.79
        // down to 0.76. Everything else, including 0 and values between bands such as 0.035, uses
        // (79 - score*100)/100, so 0.50 gives 0.29.
        if (sScore >= 0.76 && sScore <= 1.00) {

            result = 0;

        } else if (sScore >= 0.01 && sScore <= 0.03) {

            result = 0.79;

        } else if (sScore >= 0.04 && sScore <= 0.06) {

            result = 0.78;

        } else if (sScore >= 0.07 && sScore <= 0.1) {

            result = 0.77;

        } else if (sScore >= 0.11 && sScore <= 0.13) {

            result = 0.76;

        } else {

            // score 为这次评分结果
            Double d = 100 - (sScore * 100 + 21);

            result = Double.parseDouble(df.format(d/100));

        }
        return result;
    }
    public static List<Double> listScore() {

        DecimalFormat df = new DecimalFormat("##.00", new DecimalFormatSymbols(Locale.US));

        List<Double> list = new ArrayList<Double>();

        // Entry i is i/100 + 0.80 for i from 0 to 19, with floating-point error left in; getScore
        // rounds each entry before comparing.
        for (int i = 0; i < 20; i++) {

            Double d = Double.valueOf(df.format(i));

            list.add(d/100 + 0.80);
        }

        return list;
    }

    public static List<Double> listRedScore() {

        // Returns a new empty list on every call.
        List<Double> list = new ArrayList<Double>();
        return list;
    }

    /**
     * 根据分数评级
     */
    public static  String getLevel(double sScore) {

        // The score is scaled to 0..100 first. A value of 0.925 becomes 92.5, matches no branch
        // and returns the empty string, as does anything above 100; negative values fall into D.
        sScore = sScore * 100;
        String result = "";

        if (sScore >= 93 && sScore <= 100) {

            result = "A+";

        } else if (sScore >= 80 && sScore <= 92) {

            result = "A";

        } else if (sScore >= 70 && sScore <= 79) {

            result = "B+";

        } else if (sScore >= 60 && sScore <= 69) {

            result = "B";

        } else if (sScore >= 20 && sScore <= 59) {

            result = "C";

        } else if (sScore <= 19) {

            result = "D";

        }

        return result;

    }

    public static  boolean newAllOk(List<String> list) {

        // Returns true as soon as any entry is "BAD"; an empty list gives false.
        boolean rr = false;

        for (String r : list) {

            if ("BAD".equals(r)) {
                rr = true;
                break;
            }

        }

        return rr;
    }

    /**
     * Counts exact matches; putting the constant first in equals lets null entries be skipped
     * rather than throw.
     */
    public static int newCountWordRed(List<String> list) {
        int result = 0;
        for (String r : list) {
            if ("BAD".equals(r)) {

                result++;
            }
        }
        return result;
    }

    public static int newCountWordGood(List<String> list) {
        int result = 0;
        for (String r : list) {
            if ("GOOD".equals(r)) {

                result++;
            }
        }
        return result;
    }

    public static int newCountWordOkay(List<String> list) {
        int result = 0;
        for (String r : list) {
            if ("OKAY".equals(r)) {

                result++;
            }
        }
        return result;
    }

    public static void sendMsg(Handler handler,int what) {

        // obtainMessage takes a pooled Message already targeted at this handler, and sendMessage
        // queues it for that handler's thread.
        Message msg = handler.obtainMessage();
        msg.what = what;
        handler.sendMessage(msg);

    }

    public static void sendMsg(Handler handler,int what,Object obj) {

        Message msg = handler.obtainMessage();
        msg.obj  = obj;
        msg.what = what;

        handler.sendMessage(msg);

    }
    public static void showToastBasedOnRejectionCode(Context context, int rejectionCode) {
        // Every switch path reassigns errorMsg, so this first value is always replaced. Codes 1 to
        // 6 each map to a fixed message. Any other code uses the generic recognizer error, or the
        // no-connection text when NetworkHelper reports no connection.
        String errorMsg = context.getString(R.string.too_quiet); // default
        switch (rejectionCode) {
            case 1:
                errorMsg = context.getString(R.string.too_loud);
                break;
            case 2:
            case 6:
                errorMsg = context.getString(R.string.too_quiet);
                break;
            case 3:
                errorMsg = context.getString(R.string.poor_snr);
                break;
            case 4:
                errorMsg = context.getString(R.string.junk_noise);
                break;
            case 5:
                errorMsg = context.getString(R.string.empty_file);
                break;
            default:
                errorMsg = context.getString(R.string.default_recognizer_error);

                if (!NetworkHelper.verifyConnection(context)) {
                    errorMsg = context.getString(R.string.no_connection_videos);
                }

                break;
        }

        Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
    }

    public static boolean isYellow(List<String> list_status) {

        boolean yellow = false;

        // Unlike the counters, r.equals throws on a null entry; the method returns true as soon as
        // one entry is "OKAY".
        for (String r : list_status) {
            if (r.equals("OKAY")) {
                yellow = true;
                break;
            }
        }

        return yellow;
    }
    public static void displayloading(MDProgressWheel progress_wheel){

        // The three keyframes are spread evenly over the animation, so alpha rises from 0 to 1 in
        // the first half and holds at 1 in the second; hideLoading mirrors this from 1 to 0.
        ValueAnimator displayloading_progressFadeInAnim = ObjectAnimator.ofFloat(progress_wheel, "alpha", 0.0f, 1.0f, 1.0f);
        displayloading_progressFadeInAnim.start();

    }
    public static void hideLoading(MDProgressWheel progress_wheel) {

        ValueAnimator displayloading_progressFadeInAnim = ObjectAnimator.ofFloat(progress_wheel, "alpha", 1.0f, 0.0f, 0.0f);
        displayloading_progressFadeInAnim.start();
    }

}
