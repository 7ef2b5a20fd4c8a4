/*
 * Receives broadcasts and routes each one by its action string, after a_2.a on the application
 * context allows it; every action is compared against entries of the static table z. The branches
 * restart the service, handle a data URI, store a message entity, show a toast, forward a message
 * broadcast to the app, react to connectivity changes, or open a local file. Most work is
 * delegated to static calls on ServiceInterface, PushService, DownloadService and utility classes,
 * and numeric codes are reported per message id. Shared state is the static field a_3, the flag
 * a.b and PushService flags. The static initializer must fill z before any action can match.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.a_2;
import cn.jpush.android.util.ae;
import cn.jpush.android.util.ai;
import cn.jpush.android.util.x;

import java.io.File;

public class PushReceiver extends BroadcastReceiver {
    /**
     * Read only in the connected-network branch, where a non-null value is handed to m.b; the
     * static initializer sets it to null after z is filled.
     */
    public static cn.jpush.android.data.d a_3;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action;
            // A NullPointerException while reading the action is logged through x.c() and ends
            // handling, so no later branch sees a half-read intent.
            try {
                action = intent.getAction();
                new StringBuilder(z[13]).append(action).toString();
                x.c();
            } catch (NullPointerException e) {
                x.c();
                return;
            }
            if (a_2.a(context.getApplicationContext()) && action != null) {
                // Action z[25]: runs ae.a and k.d first, then asks ServiceInterface to act with a
                // 500 argument only when PushService.a() is true; otherwise only x.d() runs.
                if (action.equals(z[25])) {
                    ae.a(context);
                    cn.jpush.android.util.k.d(context);
                    if (PushService.a()) {
                        ServiceInterface.c(context, 500);
                    } else {
                        x.d();
                    }
                } else if (action.equals(z[37])) {
                    action = intent.getDataString().replace(z[1], "");
                    String stored = cn.jpush.android.data.c.a(context, action);
                    // Runs before the stored value is examined, so it happens even when nothing is
                    // stored or parsing later throws.
                    ServiceInterface.a(context, r.a(action));
                    try {
                        // An empty or missing stored value skips all reporting below; only the
                        // ServiceInterface call above has run.
                        if (!TextUtils.isEmpty(stored)) {
                            String[] split = stored.split("");
                            if (split.length > 0) {
                                String messageId = split[0];
                                // The first piece is the message id, and code 1002 is reported for
                                // it before any other check.
                                ServiceInterface.a(messageId, 1002, context);
                                // Missing second or third pieces default to empty strings, so a
                                // value with one piece still reaches the m.a call below.
                                String secondPart = split.length >= 2 ? split[1] : "";
                                String thirdPart = "";
                                if (split.length >= 3) {
                                    thirdPart = split[2];
                                }
                                x.f();
                                // Code 1100 is reported only when the second piece differs from
                                // z[19] and util.a.a returns false for the key and that piece.
                                if (!secondPart.equals(z[19]) && !cn.jpush.android.util.a.a(context, action, secondPart)) {
                                    x.c();
                                    ServiceInterface.a(messageId, 1100, context);
                                }
                                // Falls back to the message id when ai.a accepts the third piece,
                                // so m.a always gets one of the two values.
                                cn.jpush.android.api.m.a(context, ai.a(thirdPart) ? messageId : thirdPart);
                            }
                        }
                    } catch (Exception e) {
                        e.getMessage();
                        x.f();
                    }
                } else if (action.equals(z[18])) {
                    // Action z[18] takes the same key from the data string as the z[37] branch,
                    // but passes it through r.b and does no lookup or reporting.
                    ServiceInterface.a(context, r.b(intent.getDataString().replace(z[1], "")));
                } else if (action.equals(z[39])) {
                    // Both the static flag PushService.r_2 and PushService.a() must be true;
                    // otherwise this action does nothing.
                    if (PushService.r_2 && PushService.a()) {
                        ServiceInterface.c(context);
                    }
                } else if (!action.equals(z[33])) {
                    // Prefix z[36]: stores a message entity built from four string extras. An int
                    // extra of 0 adds two gating checks; any other value skips them.
                    if (action.startsWith(z[36])) {
                        int intExtra = intent.getIntExtra(z[22], 0);
                        new StringBuilder(z[7]).append(intExtra).toString();
                        x.c();
                        // With the default 0, handling stops when ServiceInterface.j is true or
                        // util.a.n is false, so both checks must pass to continue.
                        if (intExtra == 0) {
                            if (ServiceInterface.j(context)) {
                                x.d();
                                return;
                            }
                            if (!cn.jpush.android.util.a.n(context)) {
                                x.d();
                                return;
                            }
                        }
                        String stringExtra = intent.getStringExtra(z[14]);
                        if (!ai.a(stringExtra)) {
                            String secondExtra = intent.getStringExtra(z[28]);
                            // The entity comes from p.a with the z[14], z[21], z[28] and z[35]
                            // extras in that order; a null result is only logged.
                            cn.jpush.android.data.a entity = cn.jpush.android.data.p.a(context, stringExtra, intent.getStringExtra(z[21]), secondExtra, intent.getStringExtra(z[35]));

                            if (entity == null) {
                                x.e();
                            } else {
                                // When the entity's e flag is set, h_2 is set to true before the
                                // second p.a call, so that call receives the entity with h_2
                                // already true.
                                if (entity.e) {
                                    entity.h_2 = true;
                                    cn.jpush.android.data.p.a(context, entity);
                                }
                                // abortBroadcast only affects ordered broadcasts, where it stops
                                // lower-priority receivers from getting this one.
                                abortBroadcast();
                            }
                        }
                    } else if (action.startsWith(z[6])) {
                        if (intent.getBooleanExtra(z[0], false)) {
                            String stringExtra = intent.getStringExtra(z[23]);
                            // An int extra of -1, which is also its default, selects a plain
                            // toast; any other value builds a coloured text from fixed pieces.
                            int intExtra = intent.getIntExtra(z[34], -1);
                            Toast makeText;
                            View childAt;
                            if (intExtra == -1) {
                                String text = intent.getStringExtra(z[2]);
                                // Toast length 1 is Toast.LENGTH_LONG. The text view is replaced
                                // only when the toast's view is a LinearLayout whose first child
                                // is a TextView; otherwise the toast shows its default text
                                // unchanged.
                                makeText = Toast.makeText(context, stringExtra, 1);
                                childAt = makeText.getView();
                                if (childAt instanceof LinearLayout) {
                                    childAt = ((LinearLayout) childAt).getChildAt(0);
                                    if (childAt instanceof TextView) {
                                        TextView textView = (TextView) childAt;
                                        // The z[2] extra replaces the toast text only when ai.a
                                        // rejects it; otherwise the z[23] text given to makeText
                                        // stays.
                                        if (!ai.a(text)) {
                                            textView.setText(text);
                                        }
                                        textView.setTextSize(13.0f);
                                    }
                                }
                                makeText.show();
                            } else if (!ai.a(stringExtra)) {
                                String middle;
                                String separator;
                                String suffix;
                                StringBuilder stringBuilder;
                                SpannableStringBuilder spannableStringBuilder;
                                String prefix = z[4];
                                String defaultMiddle = z[5];
                                String defaultSeparator = z[10];
                                String defaultSuffix = z[42];
                                // Values 1 and 2 pick their own middle and suffix pieces; every
                                // other value uses the defaults. The separator is the same in all
                                // three cases.
                                switch (intExtra) {
                                    case 1:
                                        middle = z[31];
                                        separator = defaultSeparator;
                                        suffix = z[3];
                                        break;
                                    case 2:
                                        middle = z[38];
                                        separator = defaultSeparator;
                                        suffix = z[9];
                                        break;
                                    default:
                                        middle = defaultMiddle;
                                        separator = defaultSeparator;
                                        suffix = defaultSuffix;
                                        break;
                                }
                                stringBuilder = new StringBuilder();
                                // Text order is prefix, extra, middle, separator, suffix, then
                                // z[29]; the span offsets below depend on exactly this order.
                                stringBuilder.append(prefix).append(stringExtra).append(middle).append(separator).append(suffix).append(z[29]);
                                spannableStringBuilder = new SpannableStringBuilder(stringBuilder);
                                // First span covers the extra text. For example, with a prefix of
                                // length 3 and the extra "abcd", it covers offsets 3 to 7.
                                int firstStart = prefix.length();
                                int firstEnd = stringExtra.length() + firstStart;
                                spannableStringBuilder.setSpan(new ForegroundColorSpan(-13527041), firstStart, firstEnd, 33);
                                // Second span skips the first two characters of the middle piece
                                // and ends where the middle piece ends. With a middle of length 6
                                // after offset 7, it covers 9 to 13. A middle shorter than two
                                // characters would give an end before the start, which setSpan
                                // rejects.
                                int secondStart = firstEnd + 2;
                                int secondEnd = middle.length() + secondStart - 2;
                                spannableStringBuilder.setSpan(new ForegroundColorSpan(-13527041), secondStart, secondEnd, 33);
                                // Third span covers the suffix after the separator. With a
                                // separator of length 1 and a suffix of length 5, it covers 14 to
                                // 19. Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at the
                                // edges is not coloured.
                                int thirdStart = separator.length() + secondEnd;
                                int thirdEnd = suffix.length() + thirdStart;
                                spannableStringBuilder.setSpan(new ForegroundColorSpan(-13527041), thirdStart, thirdEnd, 33);
                                // As in the plain case, the coloured text replaces the text view's
                                // content only when the toast view has the expected layout; the
                                // size is 13 sp.
                                makeText = Toast.makeText(context, stringExtra, 1);
                                childAt = makeText.getView();
                                if (childAt instanceof LinearLayout) {
                                    childAt = ((LinearLayout) childAt).getChildAt(0);
                                    if (childAt instanceof TextView) {
                                        TextView textView = (TextView) childAt;
                                        if (spannableStringBuilder != null) {
                                            textView.setText(spannableStringBuilder);
                                        }
                                        textView.setTextSize(13.0f);
                                    }
                                }
                                makeText.show();
                            }
                        } else {
                            // Non-toast path: reports code 1000 for the message id from z[15].
                            // That happens when the z[43] extra is null or non-empty; an empty
                            // value suppresses the report.
                            String messageId = intent.getStringExtra(z[15]);
                            if (!ai.a(messageId)) {
                                action = intent.getStringExtra(z[43]);
                                new StringBuilder(z[27]).append(action).toString();
                                x.c();
                                if (!(action != null && "".equals(action))) {
                                    ServiceInterface.a(messageId, 1000, context);
                                }
                            }
                            // Forwarding needs util.a.a to accept z[40]; otherwise the failure is
                            // logged with z[45] and z[26], and util.a.f runs instead.
                            if (cn.jpush.android.util.a.a(context, z[40], true)) {
                                Intent forwardIntent = new Intent(z[40]);
                                // Every extra of the incoming intent is copied, so the receiving
                                // app sees the same keys and values.
                                forwardIntent.putExtras(intent.getExtras());
                                action = intent.getStringExtra(z[41]);
                                // The category is the z[41] extra, or this app's package name when
                                // ai.a accepts that extra; this limits delivery to receivers
                                // declaring that category.
                                if (ai.a(action)) {
                                    action = context.getPackageName();
                                }
                                forwardIntent.addCategory(action);
                                new StringBuilder(z[32]).append(action).toString();
                                x.d();
                                // Receivers must hold the permission named by the category plus
                                // z[46], so each app's forwarded broadcast is guarded by its own
                                // permission.
                                context.sendBroadcast(forwardIntent, action + z[46]);
                            } else {
                                x.b(z[45], z[26]);
                                cn.jpush.android.util.a.f(context);
                            }
                        }
                    } else if (action.equalsIgnoreCase(z[44])) {
                        NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(z[20]);
                        if (networkInfo != null) {
                            new StringBuilder(z[8]).append(networkInfo.toString()).toString();
                            x.c();
                            // MMS and SUPL mobile connections are only logged and never change
                            // connection state.
                            if (ConnectivityManager.TYPE_MOBILE_MMS == networkInfo.getType() || ConnectivityManager.TYPE_MOBILE_SUPL == networkInfo.getType()) {
                                x.c();
                            } else if (intent.getBooleanExtra(z[11], false)) {
                                x.b();
                                a.b = false;
                                ServiceInterface.b(context);
                            } else if (NetworkInfo.State.CONNECTED == networkInfo.getState()) {
                                ServiceInterface.f(context);
                                x.b();
                                a.b = true;
                                if (DownloadService.a()) {
                                    DownloadService.a(context);
                                }
                                if (PushService.s) {
                                    ServiceInterface.c(context, 3000);
                                }
                                if (a_3 != null) {
                                    cn.jpush.android.api.m.b(context, a_3);
                                }
                            } else if (NetworkInfo.State.DISCONNECTED == networkInfo.getState()) {
                                x.b();
                                a.b = false;
                                ServiceInterface.b(context);
                            } else {
                                new StringBuilder(z[17]).append(networkInfo.getState()).append(z[16]).toString();
                                x.b();
                            }
                        }
                    }
                } else {
                    // Action z[33]: runs only when the serializable extra is present and its a()
                    // returns true. Code 1015 is then reported for its c field.
                    cn.jpush.android.data.d serializableExtra = (cn.jpush.android.data.d) intent.getSerializableExtra(z[12]);
                    if (serializableExtra != null && serializableExtra.a()) {
                        ServiceInterface.a(serializableExtra.c, 1015, context);
                        // The cast assumes the extra is a data.l; any other data.d subtype would
                        // throw ClassCastException here.
                        cn.jpush.android.data.l fileEntity = (cn.jpush.android.data.l) serializableExtra;
                        String filePath = fileEntity.ah;
                        action = z[24];
                        intent = new Intent();
                        // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an
                        // activity and cannot start one otherwise.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(z[30]);
                        // The file path from the ah field becomes a file Uri, paired with the MIME
                        // type z[24] for the view action z[30].
                        intent.setDataAndType(Uri.fromFile(new File(filePath)), action);
                        context.startActivity(intent);
                    }
                }
            }
        }
    }

    /**
     * Filled once by the static initializer with 47 strings indexed 0 to 46; onReceive reads
     * actions, extra keys and text pieces from it by index.
     */
    private static final String[] z;
    static {
        String[] decoded = new String[47];
        int index = 0;
        String encoded = "";
        // step starts at -1, so the first pass takes the default case and stores index 0; step k
        // then stores index k+1, and step 45 stores the last index, 46.
        int step = -1;
        decode:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int position = 0;
            // XOR with a rotating five-value key; the first char is always processed
            do {
                int key;
                // The key cycles through five values by position modulo 5, so characters five
                // apart use the same key.
                switch (position % 5) {
                    case 0:
                        key = 61;
                        break;
                    case 1:
                        key = 96;
                        break;
                    case 2:
                        key = 77;
                        break;
                    case 3:
                        key = 29;
                        break;
                    default:
                        key = 14;
                        break;
                }
                chars[position] = (char) (key ^ chars[position]);
                position++;
            } while (position < length);
            // Interning makes equal results share one instance; the action checks still compare
            // with equals, so they do not depend on this.
            String value = new String(chars).intern();
            switch (step) {
                case 0:
                    decoded[index] = value;
                    index = 2;
                    step = 1;
                    encoded = "";
                    break;
                case 1:
                    decoded[index] = value;
                    index = 3;
                    step = 2;
                    encoded = "";
                    break;
                case 2:
                    decoded[index] = value;
                    index = 4;
                    step = 3;
                    encoded = "";
                    break;
                case 3:
                    decoded[index] = value;
                    index = 5;
                    step = 4;
                    encoded = "";
                    break;
                case 4:
                    decoded[index] = value;
                    index = 6;
                    step = 5;
                    encoded = "";
                    break;
                case 5:
                    decoded[index] = value;
                    index = 7;
                    step = 6;
                    encoded = "";
                    break;
                case 6:
                    decoded[index] = value;
                    index = 8;
                    step = 7;
                    encoded = "";
                    break;
                case 7:
                    decoded[index] = value;
                    index = 9;
                    step = 8;
                    encoded = "";
                    break;
                case 8:
                    decoded[index] = value;
                    index = 10;
                    step = 9;
                    encoded = "";
                    break;
                case 9:
                    decoded[index] = value;
                    index = 11;
                    step = 10;
                    encoded = "";
                    break;
                case 10:
                    decoded[index] = value;
                    index = 12;
                    step = 11;
                    encoded = "";
                    break;
                case 11:
                    decoded[index] = value;
                    index = 13;
                    step = 12;
                    encoded = "";
                    break;
                case 12:
                    decoded[index] = value;
                    index = 14;
                    step = 13;
                    encoded = "";
                    break;
                case 13:
                    decoded[index] = value;
                    index = 15;
                    step = 14;
                    encoded = "";
                    break;
                case 14:
                    decoded[index] = value;
                    index = 16;
                    step = 15;
                    encoded = "";
                    break;
                case 15:
                    decoded[index] = value;
                    index = 17;
                    step = 16;
                    encoded = "";
                    break;
                case 16:
                    decoded[index] = value;
                    index = 18;
                    step = 17;
                    encoded = "";
                    break;
                case 17:
                    decoded[index] = value;
                    index = 19;
                    step = 18;
                    encoded = "";
                    break;
                case 18:
                    decoded[index] = value;
                    index = 20;
                    step = 19;
                    encoded = "";
                    break;
                case 19:
                    decoded[index] = value;
                    index = 21;
                    step = 20;
                    encoded = "";
                    break;
                case 20:
                    decoded[index] = value;
                    index = 22;
                    step = 21;
                    encoded = "";
                    break;
                case 21:
                    decoded[index] = value;
                    index = 23;
                    step = 22;
                    encoded = "";
                    break;
                case 22:
                    decoded[index] = value;
                    index = 24;
                    step = 23;
                    encoded = "";
                    break;
                case 23:
                    decoded[index] = value;
                    index = 25;
                    step = 24;
                    encoded = "";
                    break;
                case 24:
                    decoded[index] = value;
                    index = 26;
                    step = 25;
                    encoded = "";
                    break;
                case 25:
                    decoded[index] = value;
                    index = 27;
                    step = 26;
                    encoded = "";
                    break;
                case 26:
                    decoded[index] = value;
                    index = 28;
                    step = 27;
                    encoded = "";
                    break;
                case 27:
                    decoded[index] = value;
                    index = 29;
                    step = 28;
                    encoded = "";
                    break;
                case 28:
                    decoded[index] = value;
                    index = 30;
                    step = 29;
                    encoded = "";
                    break;
                case 29:
                    decoded[index] = value;
                    index = 31;
                    step = 30;
                    encoded = "";
                    break;
                case 30:
                    decoded[index] = value;
                    index = 32;
                    step = 31;
                    encoded = "";
                    break;
                case 31:
                    decoded[index] = value;
                    index = 33;
                    step = 32;
                    encoded = "";
                    break;
                case 32:
                    decoded[index] = value;
                    index = 34;
                    step = 33;
                    encoded = "";
                    break;
                case 33:
                    decoded[index] = value;
                    index = 35;
                    step = 34;
                    encoded = "";
                    break;
                case 34:
                    decoded[index] = value;
                    index = 36;
                    step = 35;
                    encoded = "";
                    break;
                case 35:
                    decoded[index] = value;
                    index = 37;
                    step = 36;
                    encoded = "";
                    break;
                case 36:
                    decoded[index] = value;
                    index = 38;
                    step = 37;
                    encoded = "";
                    break;
                case 37:
                    decoded[index] = value;
                    index = 39;
                    step = 38;
                    encoded = "";
                    break;
                case 38:
                    decoded[index] = value;
                    index = 40;
                    step = 39;
                    encoded = "";
                    break;
                case 39:
                    decoded[index] = value;
                    index = 41;
                    step = 40;
                    encoded = "";
                    break;
                case 40:
                    decoded[index] = value;
                    index = 42;
                    step = 41;
                    encoded = "";
                    break;
                case 41:
                    decoded[index] = value;
                    index = 43;
                    step = 42;
                    encoded = "";
                    break;
                case 42:
                    decoded[index] = value;
                    index = 44;
                    step = 43;
                    encoded = "";
                    break;
                case 43:
                    decoded[index] = value;
                    index = 45;
                    step = 44;
                    encoded = "";
                    break;
                case 44:
                    decoded[index] = value;
                    index = 46;
                    step = 45;
                    encoded = "";
                    break;
                case 45:
                    decoded[index] = value;
                    // z is published only after all 47 slots are written, and a_3 is reset
                    // afterwards, before the loop ends.
                    z = decoded;
                    a_3 = null;
                    break decode;
                default:
                    decoded[index] = value;
                    index = 1;
                    step = 0;
                    encoded = "";
                    break;
            }
        }
    }
}
