package com.fendadex.think.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.fendadex.backend.BackendServer;
import com.fendadex.backend.LiveService;
import com.fendadex.backend.LiveSocketPeer;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.enums.BridgeAction;
import com.fendadex.obberen.pad.helper2.AppPrefs;
import com.fendadex.obberen.pad.helper2.StorageUtils;
import com.fendadex.obberen.pad.launch.CurrentStage;
import com.fendadex.obberen.pad.ui.dialog2.PointVerifyDialog;
import com.fendadex.obberen.pad.ui.fragment.H5Fragment;
import com.fendadex.obberen.pad.ui.fragment.HomePage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obberen.lib.NativeSocketController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;

import layaair.game.browser.ConchJNI;

import java.util.Map;
import java.util.TreeMap;

/** The page's live_course enters the live class: goClass, the course packages, the class screen and its parts. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ObberenShadows.Helper.class, ObberenShadows.Interface.class})
public class LiveClassTest {
    private HomePage home;
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        home = LiveClassHome.open();
        server = home.server;
    }

    @After
    public void tearDown() throws Exception {
        home.close();
    }

    @Test
    public void liveCourseEntersTheClassScreen() throws Exception {
        LiveService.of(server).scheduleClass(701, "第5课 有趣的图形", "cw_701", 120);
        home.openView("live_course", LiveClassHome.liveCourseParam(server, 701));
        LiveClassFragment live = home.shown(LiveClassFragment.class);
        assertTrue(live.getLayaUrl(), live.getLayaUrl().endsWith("index.js?course=cw_701&loadResMode=1"));
        assertTrue("courseSdk unpacked", new File(StorageUtils.getCommonCourseDir(), "index.html").isFile());
        // The class screen's parts: the in-class menu over the courseware, the team list.
        View menuClose = live.getActivity().getWindow().getDecorView().findViewById(R.id.iv_video_close);
        assertTrue("the in-class menu is shown", menuClose != null && menuClose.isShown());
        // Until the lesson starts, the pre-class picture lies beside the back button, not over it.
        View back = live.getView().findViewById(R.id.iv_live_back), picture = live.getView().findViewById(R.id.iv_live_before_class);
        assertTrue(picture.isShown() && back.getRight() <= picture.getLeft());
        int uid = Integer.parseInt(RouterServices.getLoginService().getUid());

        // The class's socket: the launch names the native socket and the room's peer; the courseware connects through it.
        JsonObject launch = JsonParser.parseString(CurrentStage.getCurrentName()).getAsJsonObject();
        assertTrue(launch.toString(), launch.has("isSupportNativeSocket"));
        JsonObject socketInfo = launch.getAsJsonObject("socketInfo");
        LiveSocketPeer peer = LiveService.of(server).socket();
        assertEquals(peer.port(), socketInfo.get("port").getAsInt());
        String room = "/" + socketInfo.get("roomID").getAsString();
        NativeSocketController socket = (NativeSocketController) ConchJNI.callJava(NativeSocketController.class.getName(), "getInstance");
        long edpId = socket.createClient("{\"fullUrl\":\"ws://" + socketInfo.get("ip").getAsString() + ":" + peer.port() + room + "\"}");
        socket.initConfig("{\"edpId\":" + edpId + ",\"heartInterval\":5,\"overTime\":10,\"reconnectInterval\":2,\"maxRepeat\":3}");
        socket.connect("{\"edpId\":" + edpId + "}");
        assertTrue("socket open", HomePage.eventually(() -> toCourseware("\"cmd\":\"webSocketOnOpen\",\"data\":{\"edpId\":" + edpId + "}")));
        String join = "{\"act\":\"join\",\"uid\":" + uid + "}";
        socket.sendMessage(new Gson().toJson(Map.of("endpointId", edpId, "message", join)));
        assertTrue("the peer got the join", HomePage.eventually(() -> peer.received().contains(room + ":" + join)));
        // The teacher begins the class: the message reaches the courseware, which starts the lesson; the countdown goes.
        assertEquals(1, peer.say(room, "{\"act\":\"lessonStart\"}"));
        assertTrue("message to the courseware", HomePage.eventually(() -> toCourseware("lessonStart") && toCourseware("webSocketOnMessage")));
        LiveClassHome.courseware(BridgeAction.lessonStart, "{}");
        assertEquals(View.GONE, live.getView().findViewById(R.id.tv_live_countdown).getVisibility());

        // The courseware starts: the class asks it for its global data and tells it the function buttons.
        LiveClassHome.courseware(BridgeAction.launchInit, "{}");
        String toCourseware = String.join("\n", ConchJNI.getScripts());
        assertTrue(toCourseware, toCourseware.contains("callLaya") && toCourseware.contains("getGlobalData") && toCourseware.contains("canPhoto_701"));
        // The teams of the group class, then a reward for this student.
        LiveClassHome.courseware(BridgeAction.mate, "{\"mainType\":1,\"minorType\":\"groupClass\",\"data\":[[0,0,{\"type\":1,\"group\":["
                + "{\"groupId\":1,\"img\":\"\",\"totalReward\":5,\"openVoice\":true},{\"groupId\":2,\"img\":\"\",\"totalReward\":2,\"openVoice\":false}]}]]}");
        RecyclerView teams = live.getView().findViewById(R.id.rv_live_team);
        assertEquals(2, teams.getAdapter().getItemCount());
        LiveClassHome.courseware(BridgeAction.addScore, "{\"idList\":[" + uid + "],\"numList\":[3],\"groupId\":1}");
        LiveClassHome.courseware(BridgeAction.mate, "{\"mainType\":1,\"minorType\":\"ascendReward\",\"data\":{\"rewardId\":3,\"isUpgrade\":1}}");
        assertTrue("reward recorded", HomePage.eventually(() -> LiveService.of(server).rewards(uid).contains("701/3/1")));

        // The in-class menu: eye protection needs the overlay permission, which the tips dialog asks for.
        View decor = live.getActivity().getWindow().getDecorView();
        decor.findViewById(R.id.tv_eyes).performClick();
        HomePage.idle();
        assertTrue(HomePage.dialogShows("权限开启提醒"));
        HomePage.shownView(R.id.tv_cancel).performClick();
        // Once the overlay is allowed the menu's eye panel opens and switches on, and a finger drags its strength end to end, to the overlay's last level.
        ShadowSettings.setCanDrawOverlays(true);
        decor.findViewById(R.id.tv_eyes).performClick();
        decor.findViewById(R.id.sb_switch).performClick();
        HomePage.idle();
        HomePage.dragAcross(decor.findViewById(R.id.sb_progress));
        assertEquals(8, AppPrefs.getEyeshieldLevel());
        // Help: once the parent taps the numbers asked for, the help desk's chat window opens on the link the server gives.
        decor.findViewById(R.id.tv_help).performClick();
        HomePage.idle();
        tapTheNumbersAsked();
        HomePage.idle();
        WebView chat = (WebView) ((ViewGroup) HomePage.shownView(R.id.fl_chat_web)).getChildAt(0);
        assertTrue("the chat page", HomePage.eventually(() -> String.valueOf(shadowOf(chat).getLastLoadedUrl())
                .startsWith(server.getBaseUrl() + "/chat/h5?type=15&lockServer=2&partnerid=" + uid)));

        // Leaving by the in-class menu's close button; the courseware closes its socket.
        menuClose.performClick();
        assertTrue("left the class", HomePage.eventually(() -> !live.isAdded()));
        socket.closeClient((int) edpId);
        assertTrue("socket closed", HomePage.eventually(() -> toCourseware("webSocketOnClose") && peer.clientsIn(room) == 0));
        assertTrue(home.controller.get().getSupportFragmentManager().getFragments().get(0) instanceof H5Fragment);
    }

    /** Whether the app has sent the courseware a script holding the text. */
    private static boolean toCourseware(String text) {
        return ConchJNI.getScripts().stream().anyMatch(s -> s.contains(text));
    }

    /** Taps the numbers the parent check (PointVerifyDialog) asks for, in the order it names them. */
    public static void tapTheNumbersAsked() {
        String asked = ((TextView) HomePage.shownView(R.id.tv_topic)).getText().toString();
        RecyclerView points = (RecyclerView) HomePage.shownView(R.id.rv_index);
        TreeMap<Integer, Integer> byPlace = new TreeMap<>();
        for (int n = 1; n <= 9; n++) {
            if (asked.contains(PointVerifyDialog.toChineseNumeral(n))) byPlace.put(asked.indexOf(PointVerifyDialog.toChineseNumeral(n)), n);
        }
        points.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        points.layout(0, 0, 900, 900);
        assertTrue(asked, byPlace.size() > 1);
        for (int n : byPlace.values()) points.findViewHolderForAdapterPosition(n - 1).itemView.performClick();
    }
}
