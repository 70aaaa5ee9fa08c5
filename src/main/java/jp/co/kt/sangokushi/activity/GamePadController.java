/*
 * Turns MotionEvents on the gamepad overlay into Messages for the handler passed to onTouchEvent.
 * Button presses and releases go out as {code, 1 or 0} on message 2, or 7 for the menu press. Raw
 * contacts go out as {x, y, 100 or 0} on 30 or 31, with session messages 4, 10, 3 and 14. A fill
 * method stores the activity and container and writes the view names, the matching initLayout
 * builds the button table from the resolved ids, and updateLayout then sets the hit bounds; the
 * event paths read all of these, so that order is needed. The scaling button drives scaleMode
 * through setMode, after which touches feed pinch, pan and StreamingModeActivity scale calls
 * instead of raw output, while fade-out and button re-show run on their own timers.
 */
package jp.co.kt.sangokushi.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import android.preference.PreferenceManager;

import jp.co.kt.sangokushi12.R;
import jp.gcluster.util.DebugLog;
import jp.gcluster.util.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Static controller for the on-screen gamepad overlay. All state is static, so only one overlay is
 * served at a time. Touches become Messages on `handler`, each carrying an int array under
 * "sendValue".
 */
public class GamePadController {
    /**
     * Refreshed on every contact, release, forwarded move and fade-out restart.
     */
    static long lastActivityTime;
    /**
     * Set by each fill method. setButtonEnabled, setOptions and updateLayout find views through
     * it.
     */
    static ViewGroup overlayContainer;
    /**
     * Only fillDisplayButtons gives it a value; the other two fill methods set it to null.
     */
    static View anchorView;
    /**
     * Source of the vibrator service, the default preferences, and the debug text and overlay
     * views. Each fill method replaces it.
     */
    static FragmentActivity activityFragment;
    /**
     * Created and started on the first scale-area touch and then only triggered. stopSession and
     * resetSession cancel it and clear the field, so the next touch builds a new one.
     */
    private static HoldRepeatTimer holdTimer;
    static long lastHoldTime;
    /**
     * Written by setScreenHeight and by updateLayout.
     */
    static int screenHeight;
    /**
     * Replaced on every onTouchEvent call and by setHandler. It stays null until one of them runs,
     * so no event method may be called before that.
     */
    static Handler handler;
    // States and IDs for multi-touch support
    private static int[] pointerStates = new int[12];
    /**
     * Indexed by pointer id below 12. Holds the index into `buttons` of the button that pointer
     * pressed, or -1 when it holds none. The initLayout methods set every entry to -1.
     */
    private static int[] pointerOwners = new int[12];
    /**
     * Each initLayout method sets both entries of every row in these three arrays to -3.
     */
    private static int[][] axisAStates = new int[12][2];
    private static int[][] axisBStates = new int[12][2];
    private static int[][] axisCStates = new int[12][2];
    /**
     * 100 after a contact was sent for that pointer, -1 after its release was sent.
     * sendPendingReleases treats any value other than -1 as still pending.
     */
    private static int[] pendingReleaseStates = new int[12];
    /**
     * True before any contact and again after each normal contact. While true, an id-99 contact
     * first sends message 14 and a clear, and a raw release sends {-1, -1, 0} on message 4 and a
     * zeroed clear. Both of those paths set it to false.
     */
    private static boolean firstPressPending = true;
    /**
     * Set by an id-99 contact. The next raw release sends {-1, -1, 0} on message 10 and clears it.
     * While it is true, moves are forwarded only when exactly two pointers are down.
     */
    private static boolean multiTouchActive = false;
    // region Layout positions
    private static int layoutMode = 0;
    /**
     * Left, top and center of each area image, in window coordinates. The display group is
     * measured from areaPositions[1], main from [0] and sub from [2].
     */
    private static int displayCenterX = 0;
    private static int displayCenterY = 0;
    private static int displayLeftX = 0;
    private static int displayTopY = 0;
    private static int mainCenterX = 0;
    private static int mainCenterY = 0;
    private static int mainLeftX = 0;
    private static int mainTopY = 0;
    private static int subCenterX = 0;
    private static int subCenterY = 0;
    private static int subLeftX = 0;
    private static int subTopY = 0;
    /**
     * Shared by every code that matches the 0x7001 mask, not kept per button. While it is false,
     * the next such release is held back and the flag flips.
     */
    private static boolean buttonLatched = false;
    // endregion
    // region Button definitions
    public static String[][] mainButtonMappings = {
            {"gamepad_menu_button", "id"},
            {"gamepad_back", "id"},
            {"gamepad_start", "id"},
            {"gamepad_l_button", "id"},
            {"gamepad_rr_button", "id"},
            {"gamepad_r_button", "id"},
            {"gamepad_1_button", "id"},
            {"gamepad_2_button", "id"},
            {"gamepad_3_button", "id"},
            {"gamepad_4_button", "id"},
            {"gamepad_rt_button", "id"}
    };

    /**
     * Copied by fillSubButtons ahead of the d-pad names. initLayoutB expects the resolved view ids
     * in this same order.
     */
    public static String[][] subButtonMappings = {
            {"gamepad_menu_button", "id"},
            {"gamepad_sub_back", "id"},
            {"gamepad_sub_start", "id"},
            {"gamepad_sub_l_button", "id"},
            {"gamepad_sub_r_button", "id"},
            {"gamepad_sub_lt_menu_button", "id"},
            {"gamepad_sub_rt_menu_button", "id"},
            {"gamepad_sub_1_button", "id"},
            {"gamepad_sub_2_button", "id"},
            {"gamepad_sub_3_button", "id"},
            {"gamepad_sub_4_button", "id"}
    };

    /**
     * Single entry, copied by fillDisplayButtons. Its view id is paired with
     * displayButtonCodes[0], the scaling code.
     */
    public static String[][] displayButtonMappings = {
            {"gamepad_display_scaling", "id"}
    };

    /**
     * initLayoutB stores these four ids in displayPositions in this order. They are never added to
     * buttons, so they are not hit-tested here.
     */
    public static String[][] dpadButtonMappings = {
            {"gamepad_dpad_up", "id"},
            {"gamepad_dpad_down", "id"},
            {"gamepad_dpad_right", "id"},
            {"gamepad_dpad_left", "id"}
    };

    /**
     * initLayoutA stores these three ids in areaPositions in this order. fillMainButtons writes
     * them after the eleven main names.
     */
    public static String[][] areaButtonMappings = {
            {"gamepad_r_area_bg", "id"},
            {"gamepad_l_area", "id"},
            {"gamepad_r2_area_bg", "id"}
    };

    public static int[] displayPositions = new int[4];
    /**
     * Read by updateLayout to find the area images. All three stay 0 until initLayoutA writes
     * them.
     */
    public static int[] areaPositions = new int[3];
    /**
     * Parallel to mainButtonMappings: entry i of both describes the same button, so both must keep
     * the same length and order. 1879113734 is 0x70010006, whose upper half matches the 0x70010000
     * test in handleRelease, so that button latches.
     */
    public static int[] mainButtonCodes = {
            2147483647,
            9,
            19,
            5,
            11,
            1879113734,
            3,
            4,
            1,
            2,
            8
    };

    /**
     * Parallel to subButtonMappings, eleven entries each. initLayoutB indexes this array by the
     * mapping length.
     */
    public static int[] subButtonCodes = {
            2147483647,
            9,
            19,
            5,
            6,
            7,
            8,
            3,
            4,
            1,
            2
    };

    /**
     * 536870911 is the code that sendTouchEvent and handleRelease treat as the scaling button.
     */
    public static int[] displayButtonCodes = {
            536870911
    };

    /**
     * Number of live entries in buttons. findButtonAt and updateLayout visit only this many, and
     * every initLayout overwrites it with its table's length.
     */
    private static int buttonCount = 12;
    /**
     * Fixed capacity of 12. buttonCount must never exceed it; the layouts use 11, 11 or 1.
     */
    private static GamepadButton[] buttons = new GamepadButton[12];

    // Timer support
    private static int touchCounter = 0;
    /**
     * Replaced by startFadeOut and set to null by stopFadeOut; null means no countdown exists.
     */
    private static FadeOutTimer fadeOutTimer;
    /**
     * Delay before the overlay buttons are hidden. FadeOutTimer reads it at each start or reset,
     * so a change applies from the next countdown.
     */
    static long fadeOutDelay = 5000L;
    private static long lastTouchTime;
    /**
     * Raw moves are not forwarded until 100 ms after the last press. A release inside that window
     * reuses the press coordinates.
     */
    private static long touchThrottleMillis = 100L;
    /**
     * Written only on the raw contact path, never for button or scale-area presses.
     */
    private static int lastTouchX;
    private static int lastTouchY;

    // Modes to keep track of different scaling handlers
    static int scaleMode;
    /**
     * Set when a second finger lands while scaling, and cleared when one of exactly two fingers
     * lifts. It gates the pinch math and blocks panning.
     */
    private static boolean pinchActive;
    /**
     * Refreshed by every setMode call and by every touch event while scaleMode is non-zero,
     * including moves the throttle then drops.
     */
    static long lastScaleTime;
    /**
     * Copied from lastScaleTime when scaling starts. handleRelease compares it with the current
     * time to decide whether to reset the zoom.
     */
    private static long lastScaleEndTime;
    /**
     * The StreamingTimerTask run by scaleTimer, created in mode 1.
     */
    private static TimerTask scaleTimerTask;
    /**
     * Daemon timer that exists from setMode(1) until setMode(0) cancels it and clears the field.
     */
    private static Timer scaleTimer;
    /**
     * 3000 ms in modes 0 and 1, shortened to 1000 ms once bit 16 is set.
     */
    static long scaleResetDelay = 3000L;
    /**
     * Kept within 1.0 to 6.0 by the pinch code.
     */
    private static double scaleFactor = 1.0;
    /**
     * 0 means no pinch baseline yet. The baseline is divided by the current scaleFactor so a new
     * pinch continues from the present zoom.
     */
    private static double pinchStartDistance;

    // Hit area of the scale button
    private static GamepadButton scaleButton;

    // endregion
    // region Button visibility timer
    static long buttonHideDelay = 3000L;
    /**
     * Found by initLayoutC. Its top is the slide target for the hide animation.
     */
    private static ImageView overlayImage;
    /**
     * These two buttons are found only by initLayoutC, so showButtons, resetButtons and
     * animateButtonsOut need that layout to have been set up.
     */
    static Button leftOverlayButton;
    static Button rightOverlayButton;
    /**
     * Holds the hide animation set; resetButtons only drops the reference.
     */
    private static AnimatorSet buttonAnimator;
    /**
     * Built once in the static block and posted again by every showButtons call.
     */
    private static final Runnable buttonShowTask;
    // endregion
    private static long lastPointerTime;

    /**
     * Handles a new contact. Pointer ids of 12 and above are dropped, except the synthetic id 99
     * that onTouchEvent uses for a second finger when actions are disabled. The scale hit area is
     * checked first, then the overlay buttons (only for real ids with mode set), then raw touch
     * output, which only runs while scaleMode is 0.
     */
    private static void sendTouchEvent(int eventX, int eventY, int eventId, boolean mode) {
        // sendTouchEvent's move throttle and handleRelease's coordinate reuse both measure from
        // lastTouchTime.
        lastTouchTime = lastActivityTime = System.currentTimeMillis();
        if (eventId >= 12 && eventId != 99) {
            return;
        } else {
            // Checked before the buttons, so it wins where the two areas overlap. It triggers the
            // hold timer instead of sending a key.
            if (scaleButton.contains(eventX, eventY)) {
                // Only one HoldRepeatTimer exists at a time; later scale-area touches only call
                // trigger on it.
                if (holdTimer == null) {
                    holdTimer = new HoldRepeatTimer();
                    holdTimer.start();
                }
                holdTimer.trigger();
                return;
            } else if (mode && eventId < 12) {
                // -1 means the point hits no button, and the touch falls through to the raw path
                // below.
                int buttonIdx = findButtonAt(eventX, eventY);
                if (buttonIdx >= 0) {
                    // The view stays disabled while the button is held. handleRelease enables it
                    // again, except on the first release of a latching code and on a scaling
                    // release that does not end scaling.
                    setButtonEnabled(buttonIdx, false);

                    Bundle btnBundle = new Bundle();
                    // Second element 1 marks a press; handleRelease sends the same code with 0.
                    int[] btnValues = {buttons[buttonIdx].getKeyCode(), 1};
                    btnBundle.putIntArray("sendValue", btnValues);

                    // The scaling code is handled in every mode, ahead of the scaleMode check that
                    // makes other buttons do nothing while scaling.
                    if (btnValues[0] == 536870911) {
                        // Special scaling button pressed
                        if (scaleMode == 0) {
                            // On the first press, mode 1 starts the scale timer, and the activity
                            // gets the flag and the current factor with a (0,0) center. The factor
                            // may not be 1.0, because resetScale leaves it as it is.
                            setMode(1);
                            StreamingModeActivity.setScaleFlag(scaleMode);
                            StreamingModeActivity.setScale((float) scaleFactor, 0.0F, 0.0F);
                            // setMode just set lastScaleTime to now. A scaling-button release
                            // within 1000 ms of this moment resets the zoom, so a quick second tap
                            // returns to 1.0.
                            lastScaleEndTime = lastScaleTime;
                        } else {
                            // A press while already scaling sets bit 2. The release of this press
                            // then turns scaling off, whereas the release of the first press
                            // leaves it on.
                            setMode(2);
                        }
                        // Recording the owner routes this pointer's release to the button path of
                        // handleRelease instead of the raw touch path.
                        pointerOwners[eventId] = buttonIdx;
                        vibrate();
                        return;
                    } else if (scaleMode == 0) {
                        // Menu button also releases pending touches
                        if (btnValues[0] == 2147483647) {
                            // The menu code goes on message 7 instead of 2. sendPendingReleases
                            // then runs on this thread right after.
                            Message msg = handler.obtainMessage(7);
                            msg.setData(btnBundle);
                            handler.sendMessage(msg);
                            sendPendingReleases();
                        } else {
                            // Every other code is sent on message 2 as {code, 1}.
                            Message msg = handler.obtainMessage(2);
                            msg.setData(btnBundle);
                            handler.sendMessage(msg);
                        }

                        pointerOwners[eventId] = buttonIdx;
                        vibrate();
                        return;
                    } else {
                        // Buttons are ignored while scaling
                        return;
                    }
                }
            }

            // Handle touch events when scaling is not active
            if (scaleMode != 0) {
                // While scaling, a touch that hits no button is consumed here; pinch and pan are
                // handled in onTouchEvent before this call.
                return;
            } else {
                Bundle bundle = new Bundle();
                // Each contact is sent as three messages: {x, y, 100} on 30 or 31, then {x, y, 1}
                // on 10 or 4, then {0, 0, 0} on 3.
                int[] xyCoords = new int[3];

                lastTouchX = eventX;
                lastTouchY = eventY;
                xyCoords[0] = eventX;
                xyCoords[1] = eventY;
                xyCoords[2] = 100;

                bundle.putIntArray("sendValue", xyCoords);
                // Pointer 0 always uses message 30 and every other pointer 31. The move, release
                // and pending-release paths use the same split.
                int messageCode = (eventId == 0) ? 30 : 31;
                Message handlerMsg1 = handler.obtainMessage(messageCode);
                handlerMsg1.setData(bundle);
                handler.sendMessage(handlerMsg1);
                // Guards against id 99, which lies outside the 12-entry arrays.
                if (eventId < 12) {
                    pendingReleaseStates[eventId] = 100;
                }

                xyCoords = new int[3];
                xyCoords[0] = eventX;
                xyCoords[1] = eventY;
                xyCoords[2] = 1;
                bundle = new Bundle();
                bundle.putIntArray("sendValue", xyCoords);

                // Id 99 opens a multi-touch session on message 10. handleRelease closes it with
                // {-1, -1, 0} and clears multiTouchActive.
                if (eventId == 99) {
                    // Message 14, which carries no data, and a {x, y, 0} clear go out only while
                    // firstPressPending is true, that is before any contact or after a normal one.
                    if (firstPressPending) {
                        Message msg2 = handler.obtainMessage(14);
                        handler.sendMessage(msg2);
                        firstPressPending = false;

                        Bundle clearBundle = new Bundle();
                        clearBundle.putIntArray("sendValue", new int[]{eventX, eventY, 0});
                        Message msg3 = handler.obtainMessage(3);
                        msg3.setData(clearBundle);
                        handler.sendMessage(msg3);
                    }
                    handlerMsg1 = handler.obtainMessage(10);
                    multiTouchActive = true;
                } else {
                    // A normal contact uses message 4 and sets firstPressPending again for the
                    // next id-99 contact.
                    handlerMsg1 = handler.obtainMessage(4);
                    firstPressPending = true;
                }

                handlerMsg1.setData(bundle);
                handler.sendMessage(handlerMsg1);

                // The closing message carries {0, 0, 0}; only index 0 is set, because a new int
                // array is already zero-filled.
                xyCoords = new int[3];
                xyCoords[0] = 0;
                bundle = new Bundle();
                bundle.putIntArray("sendValue", xyCoords);

                Message clearMsg = handler.obtainMessage(3);
                clearMsg.setData(bundle);
                handler.sendMessage(clearMsg);
            }
        }
    }

    /**
     * Returns true only when a move is dropped by the 30 ms throttle, otherwise false.
     * enableActions gates every button lookup and the fade-out restart.
     */
    public static boolean onTouchEvent(Handler handlerRef, MotionEvent motionEvent, boolean enableActions) {
        // The handler is replaced on every call, so messages always go to the handler of the
        // latest event.
        handler = handlerRef;

        // Restart the fade-out countdown on touch
        if (fadeOutTimer != null && fadeOutTimer.isRunning()) {
            fadeOutTimer.resetCountdown();
            lastActivityTime = System.currentTimeMillis();
        }

        // Update last interaction time for streaming timer
        if (scaleMode != 0) {
            lastScaleTime = System.currentTimeMillis();
        }

        // ACTION_MASK removes the pointer index bits, so POINTER_DOWN and POINTER_UP match for any
        // finger.
        int action = motionEvent.getAction() & MotionEvent.ACTION_MASK;
        int firstIndex = 0;

        if (action != MotionEvent.ACTION_DOWN) {
            if (action == MotionEvent.ACTION_UP) {
                // ACTION_UP is the last finger, read at index 0. handleRelease is given its
                // pointer id, not the index.
                int releasedPointerId = motionEvent.getPointerId(0);
                handleRelease((int) motionEvent.getX(), (int) motionEvent.getY(), releasedPointerId, enableActions);
                // touchCounter is set to 1 only by a down event, so fade-out restarts only after a
                // gesture that began with a down.
                if (enableActions && touchCounter != 0) {
                    touchCounter = 0;
                    startFadeOut();
                }
                // Runs after every last-finger lift, so contacts on pointers 0 and 1 that got no
                // raw release are closed here. It can sleep on the calling thread.
                sendPendingReleases();
            } else if (action == MotionEvent.ACTION_MOVE) {
                long currentTime = System.currentTimeMillis();
                // lastPointerTime is set only when a move is processed, so moves less than 30 ms
                // apart are dropped.
                if (currentTime - lastPointerTime <= 30) {
                    return true;
                }

                int pointerCount = motionEvent.getPointerCount();
                // While a multi-touch session is open, moves count only with exactly two pointers,
                // and then only the first is forwarded.
                if (!multiTouchActive || pointerCount == 2) {
                    if (multiTouchActive) {
                        pointerCount = 1;
                    }

                    // Sets the pinch baseline on a move when pointer down could not set it.
                    if (pinchActive && pointerCount >= 2 && pinchStartDistance == 0.0D) {
                        int firstX = 0;
                        int firstY = 0;
                        int foundCount = 0;

                        firstIndex = 0;
                        // Only pointer indexes 0 and 1 are examined, and only those whose
                        // pointerOwners entry is -1. The first free one is stored, and the second
                        // completes the pair.
                        while (firstIndex < 2) {
                            if (pointerOwners[firstIndex] == -1) {
                                if (foundCount != 0) {
                                    int secondX = (int) motionEvent.getX(firstIndex);
                                    int secondY = (int) motionEvent.getY(firstIndex);
                                    int deltaX = secondX - firstX;
                                    int deltaY = secondY - firstY;
                                    // Fingers at (100,100) and (400,500): dx 300, dy 400, distance
                                    // 500.
                                    pinchStartDistance = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
                                    float centerX = (firstX + secondX) / 2.0F;
                                    float centerY = (firstY + secondY) / 2.0F;
                                    // The pinch center goes to setScalePoint before setScale, in
                                    // the same order as the pointer-down path.
                                    StreamingModeActivity.setScalePoint(centerX, centerY);
                                    StreamingModeActivity.setScale((float) scaleFactor, centerX, centerY);
                                    if (scaleFactor != 1.0D) {
                                        // Dividing by the current factor makes the first ratio
                                        // equal scaleFactor, so the zoom does not jump when the
                                        // pinch starts.
                                        pinchStartDistance /= scaleFactor;
                                    }
                                    break;
                                }

                                firstX = (int) motionEvent.getX(firstIndex);
                                firstY = (int) motionEvent.getY(firstIndex);
                                ++foundCount;
                            }
                            ++firstIndex;
                        }
                    }

                    // Runs in the same event as the baseline step above, so the move that sets the
                    // baseline also applies a ratio.
                    if (pinchActive && pointerCount >= 2 && pinchStartDistance != 0.0D) {
                        int firstX = 0;
                        int firstY = 0;
                        int foundCount = 0;

                        firstIndex = 0;
                        while (firstIndex < 2) {
                            if (pointerOwners[firstIndex] == -1) {
                                if (foundCount != 0) {
                                    int secondX = (int) motionEvent.getX(firstIndex);
                                    int secondY = (int) motionEvent.getY(firstIndex);
                                    int deltaX = secondX - firstX;
                                    int deltaY = secondY - firstY;
                                    double distance = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
                                    // Baseline 100 with fingers now 250 apart gives 2.5. At 700
                                    // apart the ratio is 7.0, which is held at 6.0.
                                    double newScaleFactor = distance / pinchStartDistance;
                                    double minimumScale = 1.0D;
                                    if (newScaleFactor < minimumScale) {
                                        scaleFactor = minimumScale;
                                    } else {
                                        double maximumScale = 6.0D;
                                        if (newScaleFactor > maximumScale) {
                                            scaleFactor = maximumScale;
                                        } else {
                                            scaleFactor = newScaleFactor;
                                        }
                                    }

                                    // The center is recomputed from the current fingers on every
                                    // move, so the zoom follows the pinch midpoint.
                                    float centerX = (firstX + secondX) / 2.0F;
                                    float centerY = (firstY + secondY) / 2.0F;
                                    StreamingModeActivity.setScale((float) scaleFactor, centerX, centerY);
                                    break;
                                }

                                firstX = (int) motionEvent.getX(firstIndex);
                                firstY = (int) motionEvent.getY(firstIndex);
                                ++foundCount;
                            }
                            ++firstIndex;
                        }
                    }

                    // A single free finger while zoomed and not pinching pans. Bit 16 is set,
                    // which shortens the reset delay to 1000 ms.
                    if (scaleMode != 0 && pointerCount >= 1 && !pinchActive && pointerOwners[0] == -1) {
                        int panX = (int) motionEvent.getX(0);
                        int panY = (int) motionEvent.getY(0);
                        // Bit 16 is ORed in on every pan move, which also refreshes lastScaleTime
                        // through setMode.
                        setMode(16);
                        // The pan position is passed as the scale center, and the factor is
                        // unchanged.
                        StreamingModeActivity.setScale((float) scaleFactor, panX, panY);
                    }

                    currentTime = System.currentTimeMillis();
                    // This also runs while scaling, but then nothing is sent because of the
                    // scaleMode check inside.
                    if (lastTouchTime + touchThrottleMillis <= currentTime) {
                        for (firstIndex = 0; firstIndex < pointerCount; ++firstIndex) {
                            int pointerId = motionEvent.getPointerId(firstIndex);
                            int x = (int) motionEvent.getX(firstIndex);
                            int y = (int) motionEvent.getY(firstIndex);

                            lastActivityTime = System.currentTimeMillis();
                            // Ids of 12 and above are skipped because the state arrays hold 12
                            // entries.
                            if (pointerId < 12) {
                                // A pointer that owns a button sends no raw move.
                                if (enableActions && pointerOwners[pointerId] >= 0) {
                                    // Pointer is held on a button
                                } else if (scaleMode == 0) {
                                    Bundle bundle = new Bundle();
                                    bundle.putIntArray("sendValue", new int[]{x, y, 100});
                                    int handlerCode = (pointerId == 0) ? 30 : 31;
                                    Message message = handler.obtainMessage(handlerCode);
                                    message.setData(bundle);
                                    handler.sendMessage(message);
                                    // Moves send only this one message, with 100 in the third
                                    // slot. The pointer stays pending until a release or
                                    // sendPendingReleases.
                                    pendingReleaseStates[pointerId] = 100;
                                }
                            }
                        }
                    }

                    lastPointerTime = System.currentTimeMillis();
                    return false;
                } else {
                    // Moves rejected during a multi-touch session also restart the 30 ms throttle.
                    lastPointerTime = System.currentTimeMillis();
                    return false;
                }
            } else if (action != MotionEvent.ACTION_POINTER_DOWN) {
                if (action == MotionEvent.ACTION_POINTER_UP) {
                    // The action index is the finger that lifted, which need not be index 0.
                    int releasedIndex = motionEvent.getActionIndex();
                    int releasedCount = motionEvent.getPointerCount();
                    int releasedPointerId = motionEvent.getPointerId(releasedIndex);
                    // Lifting one of two fingers ends the pinch and clears the baseline, so the
                    // next pinch measures afresh.
                    if (pinchActive && releasedCount == 2) {
                        pinchActive = false;
                        pinchStartDistance = 0.0D;
                    }

                    // The lifted finger's release is handled even when the pinch has just ended.
                    handleRelease((int) motionEvent.getX(releasedIndex), (int) motionEvent.getY(releasedIndex), releasedPointerId, enableActions);
                }
            } else {
                int pointerTotal = motionEvent.getPointerCount();
                int eventIndex;
                int currentTouchId;
                // With actions off and exactly two fingers, the new contact becomes id 99, which
                // sendTouchEvent turns into a multi-touch session. Every other pointer down uses
                // the real id of the finger that went down.
                if (pointerTotal == 2 && !enableActions) {
                    eventIndex = motionEvent.getPointerId(0);
                    currentTouchId = 99;
                } else {
                    eventIndex = motionEvent.getActionIndex();
                    currentTouchId = motionEvent.getPointerId(eventIndex);
                }

                // Two or more fingers while scaling start a pinch, with its baseline and center
                // taken from the first two free fingers.
                if (scaleMode != 0 && pointerTotal >= 2) {
                    setMode(16);
                    pinchActive = true;
                    int foundCount = 0;
                    int firstX = 0;
                    int firstY = 0;
                    firstIndex = 0;

                    // Only pointer indexes 0 and 1 are tried, so a third finger never changes the
                    // baseline.
                    while (firstIndex < 2) {
                        if (pointerOwners[firstIndex] == -1) {
                            if (foundCount != 0) {
                                int startX = (int) motionEvent.getX(firstIndex);
                                int startY = (int) motionEvent.getY(firstIndex);
                                int deltaX = startX - firstX;
                                int deltaY = startY - firstY;
                                pinchStartDistance = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
                                float centerX = (firstX + startX) / 2.0F;
                                float centerY = (firstY + startY) / 2.0F;
                                StreamingModeActivity.setScalePoint(centerX, centerY);
                                StreamingModeActivity.setScale((float) scaleFactor, centerX, centerY);
                                if (scaleFactor != 1.0D) {
                                    // Fingers 400 apart at scale 2.0 store a baseline of 200, so
                                    // holding that spread keeps the zoom at 2.0.
                                    pinchStartDistance /= scaleFactor;
                                }
                                break;
                            }

                            firstX = (int) motionEvent.getX(firstIndex);
                            firstY = (int) motionEvent.getY(firstIndex);
                            ++foundCount;
                        }

                        ++firstIndex;
                    }
                }

                // Called even while pinching; sendTouchEvent forwards no raw touch while scaleMode
                // is non-zero.
                sendTouchEvent((int) motionEvent.getX(eventIndex), (int) motionEvent.getY(eventIndex), currentTouchId, enableActions);
            }
        } else {
            int pointerTotal = motionEvent.getPointerCount();
            // The first finger of a gesture is always at index 0.
            int pointerId = motionEvent.getPointerId(0);
            int x = (int) motionEvent.getX();
            int y = (int) motionEvent.getY();
            // A single down while zoomed sets the scale pivot. The pivot is (0,0) when pointer 0
            // holds a button.
            if (scaleMode != 0 && pointerTotal >= 1 && !pinchActive) {
                int pivotX;
                int pivotY;
                if (pointerOwners[0] == -1) {
                    pivotX = (int) motionEvent.getX(0);
                    pivotY = (int) motionEvent.getY(0);
                } else {
                    pivotY = 0;
                    pivotX = 0;
                }

                setMode(16);
                // Only the pivot is set here; the factor stays until a pan or pinch calls
                // setScale.
                StreamingModeActivity.setScalePoint(pivotX, pivotY);
            }

            sendTouchEvent(x, y, pointerId, enableActions);
            // Fade-out is stopped while a finger is down. touchCounter = 1 lets the matching up
            // event restart it.
            stopFadeOut();
            touchCounter = 1;
        }
        return false;
    }
    /**
     * Cancels the hold and fade-out timers. Scale state, pointer state and the handler are kept.
     */
    public static void stopSession() {
        LogUtil.debug("stopSession(StreamingMode)");
        // Stop the hold timer and the fade-out timer
        if (holdTimer != null) {
            holdTimer.cancel();
        }
        holdTimer = null;
        stopFadeOut();
    }

    /**
     * Code 19 is the code the start entries of both button tables carry.
     */
    public static void resetSession() {
        // Without a handler no key is sent, but the hold timer is still cleared.
        stopFadeOut();

        if (handler != null) {
            // Press and release the start button
            Bundle bundle = new Bundle();
            int[] values = {19, 1};
            bundle.putIntArray("sendValue", values);
            // Press and release both use message 2, as button presses do in sendTouchEvent.
            Message message = handler.obtainMessage(2);
            message.setData(bundle);
            handler.sendMessage(message);

            // Blocks the calling thread for 100 ms between press and release. An interrupt is
            // swallowed and the release is still sent.
            try {
                Thread.sleep(100L);
            }
                catch (InterruptedException e) {

                }
            bundle = new Bundle();
            values = new int[]{19, 0};
            bundle.putIntArray("sendValue", values);
            message = handler.obtainMessage(2);
            message.setData(bundle);
            handler.sendMessage(message);
        }

        if (holdTimer != null) {
            holdTimer.cancel();
        }
        holdTimer = null;
    }

    // Clear the displayed text
    public static void clearStatusText() {
        // Looks up the debug text view on each call, so activityFragment must already be set by a
        // fill method.
        TextView textView = (TextView) activityFragment.findViewById(R.id.debug_text);
        textView.setText("");
    }

    // Hide the overlay buttons
    public static void animateButtonsOut() {
        // Called from FadeOutTimer.run on the main looper. Both buttons are set to GONE at once.
        leftOverlayButton.setVisibility(View.GONE);
        rightOverlayButton.setVisibility(View.GONE);

        if (leftOverlayButton.isEnabled()) {
            return;
        }
        if (!leftOverlayButton.isEnabled()) {
            return;
        }

        ObjectAnimator animator1 = ObjectAnimator.ofFloat(
                leftOverlayButton,
                "y",
                leftOverlayButton.getTop(),
                overlayImage.getTop() + leftOverlayButton.getHeight()
        );

        ObjectAnimator animator2 = ObjectAnimator.ofFloat(
                rightOverlayButton,
                "y",
                rightOverlayButton.getTop(),
                overlayImage.getTop() + rightOverlayButton.getHeight()
        );

        buttonAnimator = new AnimatorSet();
        buttonAnimator.playTogether(animator1, animator2);
        buttonAnimator.addListener(new ButtonAnimationListener());
        buttonAnimator.setDuration(1000L);
        buttonAnimator.start();
    }

    // Make buttons visible and schedule the show task
    public static void showButtons() {
        // Shows both buttons now. ButtonShowTask runs one second later and hides and shows them
        // again through resetButtons.
        leftOverlayButton.setVisibility(View.VISIBLE);
        rightOverlayButton.setVisibility(View.VISIBLE);

        // Posts to the calling thread's Looper, so this must run on a thread that has one.
        Handler handler = new Handler(Looper.myLooper());
        handler.postDelayed(buttonShowTask, 1000L);
    }

    /**
     * Scans in table order, so the first of two overlapping areas wins; returns -1 on no hit.
     * buttons[0..buttonCount) must have been filled by an initLayout method.
     */
    private static int findButtonAt(int x, int y) {
        for (int i = 0; i < buttonCount; i++) {
            if (buttons[i].contains(x, y)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Handles a lifted pointer. The button path applies when the pointer owns a button and actions
     * are enabled; otherwise a raw release is sent, and only while not scaling.
     */
    private static void handleRelease(int x, int y, int pointerId, boolean allowButtons) {
        lastActivityTime = System.currentTimeMillis();

        if (pointerId >= 12 && pointerId != 99) {
            return;
        }

        // With allowButtons false, a pointer that owns a button skips this path. Its owner entry
        // stays set and its release is sent as a raw touch.
        if (allowButtons && pointerOwners[pointerId] >= 0) {
            Bundle bundle = new Bundle();
            // Sends the same code as the press, with 0 in the second slot.
            int[] keyValue = new int[]{buttons[pointerOwners[pointerId]].getKeyCode(), 0};

            // Scaling ends only when bit 2 is set, meaning on the release of the second press. The
            // first release leaves scaling on.
            if (keyValue[0] == 536870911) {
                if ((scaleMode & 2) != 0) {
                    // setMode(0) also cancels the scale timer and puts the reset delay back to
                    // 3000 ms.
                    setMode(0);
                    long now = System.currentTimeMillis();
                    // Entered at t=0: a release at t=800 resets the zoom to 1.0, and one at t=1200
                    // keeps it.
                    if (lastScaleEndTime + 1000L > now) {
                      scaleFactor = 1.0D;
                      StreamingModeActivity.setScale(1.0F, 10f, 10f);
                    }
                    // The activity gets the cleared flag, and clearScale runs whether or not the
                    // zoom was reset above.
                    StreamingModeActivity.setScaleFlag(scaleMode);
                    StreamingModeActivity.clearScale();
                    // Only when scaling ends does the scaling button's view come back. After the
                    // first release it stays disabled while scaling is on.
                    setButtonEnabled(pointerOwners[pointerId], true);
                }
                // The owner entry is cleared in both cases, so the next press on the scaling
                // button starts fresh.
                pointerOwners[pointerId] = -1;
                return;
            }

            if (keyValue[0] != 2147483647) { // not the menu button
                // Codes whose upper 16 bits are 0x7001 send their release only every second time.
                // The first release keeps the image disabled and returns with pointerOwners still
                // set.
                if ((keyValue[0] & 0xFFFF0000) == 0x70010000) {
                    if (!buttonLatched) {
                        setButtonEnabled(pointerOwners[pointerId], false);
                        // Because the flag is shared, the next release of any matching code goes
                        // through and sends its release.
                        buttonLatched = true;
                        return;
                    }
                    buttonLatched = false;
                }
                bundle.putIntArray("sendValue", keyValue);
                Message message = handler.obtainMessage(2);
                message.setData(bundle);
                handler.sendMessage(message);
            }
            // Releasing code 2147483647 sends nothing.
            setButtonEnabled(pointerOwners[pointerId], true);
            pointerOwners[pointerId] = -1;
            return;
        }

        // While scaling, the release of a pointer that owns no button sends nothing, and its
        // pending state is left as it was.
        if (scaleMode != 0) {
            return;
        }

        long now = System.currentTimeMillis();
        Bundle touchData = new Bundle();
        int[] coords = new int[]{x, y, 0};

        // A release within 100 ms of the press reuses the press coordinates.
        if (now < lastTouchTime + touchThrottleMillis) {
            // Press at (50,60) at t=0 and release at (55,70) at t=80: (50,60) is sent. A release
            // at t=150 sends (55,70).
            coords[0] = lastTouchX;
            coords[1] = lastTouchY;
        }

        // 0 in the third slot marks a release; contacts and moves carry 100.
        coords[2] = 0;
        touchData.putIntArray("sendValue", coords);
        int messageType = pointerId == 0 ? 30 : 31;
        Message touchMessage = handler.obtainMessage(messageType);
        touchMessage.setData(touchData);
        handler.sendMessage(touchMessage);

        // Marks the pointer as released, so sendPendingReleases skips it.
        pendingReleaseStates[pointerId] = -1;

        Bundle finalTouch = new Bundle();
        finalTouch.putIntArray("sendValue", new int[]{-1, -1, 0});

        if (multiTouchActive) {
            Message multiMessage = handler.obtainMessage(10);
            multiTouchActive = false;
            multiMessage.setData(finalTouch);
            handler.sendMessage(multiMessage);
        }

        // Only the first raw release after a normal contact sends {-1, -1, 0} on 4 and a zeroed
        // clear on 3. Later releases skip this until the next normal contact.
        if (firstPressPending) {
            Message firstMessage = handler.obtainMessage(4);
            firstPressPending = false;
            firstMessage.setData(finalTouch);
            handler.sendMessage(firstMessage);

            Bundle clearData = new Bundle();
            Message clearMessage = handler.obtainMessage(3);
            clearData.putIntArray("sendValue", new int[3]);
            clearMessage.setData(clearData);
            handler.sendMessage(clearMessage);
        }
    }

    /**
     * Lets the caller set the handler before any touch, so resetSession can send without a prior
     * onTouchEvent.
     */
    static void setHandler(Handler handler) {
        GamePadController.handler = handler;
    }

    /**
     * For pointer ids 0 and 1 only, sends a release at the fixed point {100, 150, 0} on 30 or 31.
     * It sleeps 100 ms before each, blocking the caller for up to 200 ms.
     */
    private static void sendPendingReleases() {
        // Only pointers 0 and 1 are checked; pending entries for ids 2 to 11 are left as they are.
        for (int i = 0; i < 2; i++) {
            if (pendingReleaseStates[i] != -1) {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    // On an interrupt, the stack trace is printed and the release is still sent.
                    e.printStackTrace();
                }

                Bundle releaseData = new Bundle();
                int[] releaseCoords = new int[]{100, 150, 0};
                int messageCode = i == 0 ? 30 : 31;
                Message releaseMessage = handler.obtainMessage(messageCode);
                releaseData.putIntArray("sendValue", releaseCoords);
                releaseMessage.setData(releaseData);
                handler.sendMessage(releaseMessage);

                pendingReleaseStates[i] = -1;
            }
        }
    }

    // Set text content of the view
    public static void setStatusText(String text) {
        // Same lookup as clearStatusText, so activityFragment must be set.
        TextView textView = (TextView) activityFragment.findViewById(R.id.debug_text);
        textView.setText(text);
    }

    // Set current scale mode
    private static void setMode(int mode) {
        // 0 clears every bit and 1 replaces the value, while 2 and 16 are ORed in. Calling 1, then
        // 16, then 2 gives 19. Any other value only refreshes lastScaleTime.
        lastScaleTime = System.currentTimeMillis();

        if (mode == 0) {
            scaleResetDelay = 3000L;
            scaleMode = mode;

            if (scaleTimer != null) {
                scaleTimer.cancel();
            }
            scaleTimer = null;
        }

        if (mode == 1) {
            scaleMode = mode;

            // A timer is created only if none exists; mode 0 cancels it and clears the field.
            if (scaleTimer == null) {
                scaleResetDelay = 3000L;
                scaleTimerTask = new StreamingTimerTask();
                scaleTimer = new Timer(true);
                // Daemon timer, first run after 100 ms, then every 100 ms.
                scaleTimer.schedule(scaleTimerTask, 100L, 100L);
            }
        }

        if (mode == 2) {
            // Bits 2 and 16 can be set while scaleMode is 0; that does not start the scale timer.
            scaleMode |= mode;
        }

        if (mode == 16) {
            scaleResetDelay = 1000L;
            scaleMode |= mode;
        }
    }

    // Reset and show buttons
    public static void resetButtons() {
        buttonAnimator = null;
        // Visibility goes to GONE and then to VISIBLE around requestFocus, so both buttons end up
        // shown.
        leftOverlayButton.setVisibility(View.GONE);
        rightOverlayButton.setVisibility(View.GONE);

        leftOverlayButton.requestFocus();
        rightOverlayButton.requestFocus();

        leftOverlayButton.setVisibility(View.VISIBLE);
        rightOverlayButton.setVisibility(View.VISIBLE);
    }

    private static void startFadeOut() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activityFragment.getApplicationContext());
        // Missing preference counts as enabled.
        boolean fadeOutEnabled = prefs.getBoolean("streaming_gamepad_fadeout_checkbox_key", true);

        if (fadeOutEnabled) {
            DebugLog.debug("Single App game UI", "**************FadeOut ON");
            // Any existing countdown is stopped first, so at most one FadeOutTimer run is pending.
            stopFadeOut();
            fadeOutTimer = new FadeOutTimer();
            fadeOutTimer.start();
        } else {
            // With the preference off, the countdown is only stopped and no new one is started.
            stopFadeOut();
            DebugLog.debug("Single App game UI", "**************FadeOut OFF");
        }
    }

    /**
     * Does nothing when no timer exists, so it may be called repeatedly.
     */
    private static void stopFadeOut() {
        if (fadeOutTimer != null) {
            if (fadeOutTimer.isRunning()) {
                // finish removes the run that resetCountdown posted, so afterwards nothing is
                // pending.
                fadeOutTimer.resetCountdown();
            }
            fadeOutTimer.finish();
            fadeOutTimer = null;
        }
    }

    public static void resetScale() {
        // Ends scaling without the quick-tap reset, so scaleFactor keeps its value for the next
        // scaling session.
        setMode(0);
        StreamingModeActivity.setScaleFlag(scaleMode);
        StreamingModeActivity.clearScale();
        // Re-enables the image of buttons[0], which is the scaling button in the display layout.
        setButtonEnabled(0, true);
    }

    /**
     * Needs overlayContainer, which one of the fill methods sets.
     */
    private static void setButtonEnabled(int buttonIndex, boolean enabled) {
        int buttonId = buttons[buttonIndex].getViewId();
        // Uses the view id stored in the GamepadButton and changes only that view's enabled state.
        overlayContainer.findViewById(buttonId).setEnabled(enabled);
    }

    public static void vibrate() {
        // vibrationEnabled is false until setOptions sets it, so there is no vibration before
        // then.
        Vibrator vibrator = (Vibrator) activityFragment.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrationEnabled) {
            vibrator.vibrate(30L);
        }
    }

    private static boolean vibrationEnabled;

    // Read on every resume: a hidden gamepad also takes no button presses (see onTouchEvent).
    public static void setOptions(boolean showGamepad, boolean vibration) {
        vibrationEnabled = vibration;
        // INVISIBLE hides the gamepad layout but keeps its space, unlike GONE.
        overlayContainer.findViewById(R.id.gamepad_layout).setVisibility(showGamepad ? View.VISIBLE : View.INVISIBLE);
    }

    public static void setScreenHeight(int height) {
        screenHeight = height;
    }

    // A tap on an overlay button counts as activity, as a touch does.
    public static void handleClick(View v) {
        pauseFadeOut();
    }

    public static void onSettingsOpen() {
        // Stops and drops the fade-out countdown. It restarts after a gesture that begins with a
        // down and ends with an up, or through refreshButtons(true).
        stopFadeOut();
    }

    public static void pauseFadeOut() {
        // Restarts a running countdown from now rather than stopping it; with no running timer,
        // nothing changes.
        if (fadeOutTimer != null && fadeOutTimer.isRunning()) {
            fadeOutTimer.resetCountdown();
            lastActivityTime = System.currentTimeMillis();
        }
    }

    /**
     * layoutIds must list the 11 main button view ids in mapping order, then the three area ids:
     * 14 entries, the order fillMainButtons writes. Clearing the center Y fields makes updateLayout
     * measure the areas again.
     */
    public static void initLayoutA(int[] layoutIds) {
        // Resets all per-pointer state, so after a layout change no pointer owns a button and none
        // is pending.
        for (int i = 0; i < 12; i++) {
            pointerStates[i] = -2;
        }
        for (int i = 0; i < 12; i++) {
            pointerOwners[i] = -1;
        }

        for (int i = 0; i < axisAStates.length; i++) {
            axisAStates[i][0] = -3;
            axisAStates[i][1] = -3;
        }

        for (int i = 0; i < axisBStates.length; i++) {
            axisBStates[i][0] = -3;
            axisBStates[i][1] = -3;
        }

        for (int i = 0; i < axisCStates.length; i++) {
            axisCStates[i][0] = -3;
            axisCStates[i][1] = -3;
        }

        for (int i = 0; i < pendingReleaseStates.length; i++) {
            pendingReleaseStates[i] = -1;
        }

        int index = 0;
        buttonCount = mainButtonMappings.length;

        for (int i = 0; i < buttonCount; i++) {
            buttons[index++] = new GamepadButton(layoutIds[i], mainButtonCodes[i]);
        }

        for (int i = 0; i < areaButtonMappings.length; i++) {
            areaPositions[i] = layoutIds[index++];
        }

        layoutMode = 1;
        mainCenterY = 0;
        subCenterY = 0;
        displayCenterY = 0;
    }

    /**
     * layoutIds must list the 11 sub button ids, then the four d-pad ids, which go to
     * displayPositions: 15 entries, the order fillSubButtons writes. The center Y fields are set to
     * 1, so updateLayout skips measuring.
     */
    public static void initLayoutB(int[] layoutIds) {
        for (int i = 0; i < 12; i++) {
            pointerStates[i] = -2;
        }
        for (int i = 0; i < 12; i++) {
            pointerOwners[i] = -1;
        }

        for (int i = 0; i < axisAStates.length; i++) {
            axisAStates[i][0] = -3;
            axisAStates[i][1] = -3;
        }

        for (int i = 0; i < axisBStates.length; i++) {
            axisBStates[i][0] = -3;
            axisBStates[i][1] = -3;
        }

        for (int i = 0; i < axisCStates.length; i++) {
            axisCStates[i][0] = -3;
            axisCStates[i][1] = -3;
        }

        for (int i = 0; i < pendingReleaseStates.length; i++) {
            pendingReleaseStates[i] = -1;
        }

        int index = 0;
        // Only buttons[0..10] are replaced; any older object in buttons[11] is kept but lies past
        // buttonCount.
        buttonCount = subButtonMappings.length;

        for (int i = 0; i < buttonCount; i++) {
            buttons[index++] = new GamepadButton(layoutIds[i], subButtonCodes[i]);
        }

        for (int i = 0; i < dpadButtonMappings.length; i++) {
            displayPositions[i] = layoutIds[index++];
        }

        layoutMode = 0;
        mainCenterY = 1;
        subCenterY = 1;
        displayCenterY = 1;
    }

    /**
     * Takes one id and needs activityFragment, which fillDisplayButtons sets. It also clears every
     * pending release and starts with the overlay buttons hidden.
     */
    public static void initLayoutC(int[] layoutIds) {
        for (int i = 0; i < 12; i++) {
            pointerStates[i] = -2;
        }
        for (int i = 0; i < 12; i++) {
            pointerOwners[i] = -1;
        }

        for (int i = 0; i < axisAStates.length; i++) {
            axisAStates[i][0] = -3;
            axisAStates[i][1] = -3;
        }

        for (int i = 0; i < axisBStates.length; i++) {
            axisBStates[i][0] = -3;
            axisBStates[i][1] = -3;
        }

        for (int i = 0; i < axisCStates.length; i++) {
            axisCStates[i][0] = -3;
            axisCStates[i][1] = -3;
        }

        for (int i = 0; i < pendingReleaseStates.length; i++) {
            pendingReleaseStates[i] = -1;
        }

        int index = 0;
        // buttons[0] is the scaling button and the only hit-tested button in this layout. Other
        // touches go to the scale area or the raw path.
        buttonCount = displayButtonMappings.length;

        for (int i = 0; i < buttonCount; i++) {
            buttons[index++] = new GamepadButton(layoutIds[i], displayButtonCodes[i]);
        }

        layoutMode = 1;
        mainCenterY = 1;
        subCenterY = 1;
        displayCenterY = 1;

        // The overlay views are looked up only here.
        leftOverlayButton = (Button) activityFragment.findViewById(R.id.overlay_button1);
        rightOverlayButton = (Button) activityFragment.findViewById(R.id.overlay_button2);
        overlayImage = (ImageView) activityFragment.findViewById(R.id.overlay_image);

        leftOverlayButton.setVisibility(View.GONE);
        rightOverlayButton.setVisibility(View.GONE);
    }

    public static void refreshButtons(boolean shouldReset) {
        // resetButtons shows the buttons. With shouldReset, a new fade-out may start, depending on
        // the preference. showButtons then schedules the one-second re-show.
        resetButtons();
        if (shouldReset) {
            startFadeOut();
            if (fadeOutTimer != null) {
                // startFadeOut has already posted the countdown; this posts it again from now.
                fadeOutTimer.resetCountdown();
            }
            lastActivityTime = System.currentTimeMillis();
        }

        showButtons();
    }

    /**
     * Must run before initLayoutA. outArray needs at least 14 rows of two or more columns. Returns
     * the number of rows written.
     */
    public static int fillMainButtons(FragmentActivity activity, ViewGroup container, String[][] outArray) {
        // Resets touch and layout state and stores the activity and container that every later
        // lookup uses.
        touchCounter = 0;
        // Only this fill method clears the latch.
        buttonLatched = false;
        activityFragment = activity;
        overlayContainer = container;
        anchorView = null;
        layoutMode = 0;
        displayCenterX = 0;
        displayCenterY = 0;
        displayLeftX = 0;
        displayTopY = 0;
        mainCenterX = 0;
        mainCenterY = 0;
        mainLeftX = 0;
        mainTopY = 0;
        subCenterX = 0;
        subCenterY = 0;
        subLeftX = 0;
        subTopY = 0;

        int index = 0;
        for (int i = 0; i < mainButtonMappings.length; i++) {
            outArray[index][0] = mainButtonMappings[i][0];
            outArray[index][1] = mainButtonMappings[i][1];
            index++;
        }

        for (int i = 0; i < areaButtonMappings.length; i++) {
            outArray[index][0] = areaButtonMappings[i][0];
            outArray[index][1] = areaButtonMappings[i][1];
            index++;
        }

        return index;
    }

    /**
     * Must run before initLayoutB. outArray needs at least 15 rows. Returns the number of rows
     * written.
     */
    public static int fillSubButtons(FragmentActivity activity, ViewGroup container, String[][] outArray) {
        // Same resets as fillMainButtons, but buttonLatched is left as it is.
        touchCounter = 0;
        activityFragment = activity;
        overlayContainer = container;
        anchorView = null;
        layoutMode = 0;
        displayCenterX = 0;
        displayCenterY = 0;
        displayLeftX = 0;
        displayTopY = 0;
        mainCenterX = 0;
        mainCenterY = 0;
        mainLeftX = 0;
        mainTopY = 0;
        subCenterX = 0;
        subCenterY = 0;
        subLeftX = 0;
        subTopY = 0;

        int index = 0;
        for (int i = 0; i < subButtonMappings.length; i++) {
            outArray[index][0] = subButtonMappings[i][0];
            outArray[index][1] = subButtonMappings[i][1];
            index++;
        }

        // The d-pad names follow the eleven sub names, in rows 11 to 14.
        for (int i = 0; i < dpadButtonMappings.length; i++) {
            outArray[index][0] = dpadButtonMappings[i][0];
            outArray[index][1] = dpadButtonMappings[i][1];
            index++;
        }

        return index;
    }

    /**
     * Must run before initLayoutC. outArray needs at least one row. The anchor is kept for later
     * use.
     */
    public static int fillDisplayButtons(FragmentActivity activity, ViewGroup container, View anchor, String[][] outArray) {
        // The area center fields are zeroed here, but initLayoutC then sets them to 1, so
        // updateLayout does not measure the areas in this layout.
        touchCounter = 0;
        activityFragment = activity;
        overlayContainer = container;
        anchorView = anchor;
        layoutMode = 0;
        displayCenterX = 0;
        displayCenterY = 0;
        displayLeftX = 0;
        displayTopY = 0;
        mainCenterX = 0;
        mainCenterY = 0;
        mainLeftX = 0;
        mainTopY = 0;
        subCenterX = 0;
        subCenterY = 0;
        subLeftX = 0;
        subTopY = 0;

        int index = 0;
        for (int i = 0; i < displayButtonMappings.length; i++) {
            outArray[index][0] = displayButtonMappings[i][0];
            outArray[index][1] = displayButtonMappings[i][1];
            index++;
        }

        return index;
    }

    /**
     * Call once views are laid out, so the hit bounds follow the current positions. Each area is
     * measured once per init, while its center Y field is 0. An image at (40,600) sized 200x160
     * gives left 40, top 600, center X 140 and center Y 680.
     */
    public static void updateLayout(int height) {
        screenHeight = height;

        // Needs an initLayout call first, because it walks buttons[0..buttonCount).
        for (int i = 0; i < buttonCount; i++) {
            buttons[i].updateBounds();
        }

        if (scaleButton != null) {

            scaleButton.updateBounds();
        }

        // Each area lookup is null-checked, so an area missing from the container leaves its
        // fields unchanged.
        ImageView mainImage = (ImageView) overlayContainer.findViewById(areaPositions[0]);

        if (mainImage != null) {
            int[] location = new int[2];
            mainImage.getLocationInWindow(location);

            // 0 means not yet measured.
            if (mainCenterY == 0) {
                mainLeftX = location[0];
                mainTopY = location[1];
                mainCenterX = location[0] + mainImage.getWidth() / 2;
                mainCenterY = location[1] + mainImage.getHeight() / 2;
            }
        }

        ImageView subImage = (ImageView) overlayContainer.findViewById(areaPositions[2]);

        if (subImage != null) {
            int[] location = new int[2];
            subImage.getLocationInWindow(location);

            if (subCenterY == 0) {
                subLeftX = location[0];
                subTopY = location[1];
                subCenterX = location[0] + subImage.getWidth() / 2;
                subCenterY = location[1] + subImage.getHeight() / 2;
            }
        }

        ImageView displayImage = (ImageView) overlayContainer.findViewById(areaPositions[1]);
        // The location is read before the zero check, as for the other areas, but it is stored
        // only while displayCenterY is 0.
        int[] location = new int[2];

        if (displayImage != null) {
            displayImage.getLocationInWindow(location);

            if (displayCenterY == 0) {
                displayLeftX = location[0];
                displayTopY = location[1];
                displayCenterX = location[0] + displayImage.getWidth() / 2;
                displayCenterY = location[1] + displayImage.getHeight() / 2;
            }
        }
    }

    static {
        // Created once with key code -1; updateLayout changes only its bounds.
        scaleButton = new GamepadButton(R.id.gamepad_scale_area, -1);
        // One instance, posted again by every showButtons call.
        buttonShowTask = new ButtonShowTask();
    }
}
