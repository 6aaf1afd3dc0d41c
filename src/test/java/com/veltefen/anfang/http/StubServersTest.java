package com.veltefen.anfang.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.veltefen.anfang.TestSupport;
import com.veltefen.anfang.activity.main.MainActivity;
import com.veltefen.anfang.activity.post.PostContract;
import com.veltefen.anfang.activity.post.PostPresenter;
import com.veltefen.anfang.activity.post_zxing.Post_ZxingContract;
import com.veltefen.anfang.activity.post_zxing.Post_ZxingPresenter;
import com.veltefen.anfang.activity.pswlogin.PswLoginActivity;
import com.veltefen.anfang.base.base_manager.AppInfo;
import com.veltefen.anfang.bean.DataBean;
import com.veltefen.anfang.bean.IdentityBean;
import com.veltefen.anfang.bean.User;
import com.veltefen.anfang.bean.api.ApiZxingGetUser;
import com.veltefen.anfang.bean.params.ZxingGetUserParams;
import com.veltefen.anfang.fragment.home.HomeContract;
import com.veltefen.anfang.fragment.home.HomePresenter;
import com.veltefen.anfang.fragment.search.SearchContract;
import com.veltefen.anfang.fragment.search.SearchPresenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import stubserver.StubData;

/** The app's presenters and home page against the stub backend and gateway. */
@RunWith(RobolectricTestRunner.class)
public class StubServersTest {

    /** Records what the presenters hand to their screens. */
    static class View implements HomeContract.View, PostContract.View, SearchContract.View,
            Post_ZxingContract.View {
        IdentityBean identity;
        String record;
        ArrayList<DataBean> rows;
        ZxingGetUserParams jpush;
        String failed;

        public Context getContext() { return RuntimeEnvironment.getApplication(); }
        public void showDialog() { }
        public void dissmissDialog() { }
        public void onJpushSuccess(ZxingGetUserParams params) { jpush = params; }
        public void onJpushFailed() { failed = "jpush"; }
        public void onGetUserInfoSuccess(IdentityBean data) { identity = data; }
        public void needReLogin() { failed = "relogin"; }
        public void onCommitSuccess(String recordNumber) { record = recordNumber; }
        public void onSearch(ArrayList<DataBean> data) { rows = data; }
        public void onGetUserInfoSuccess(ApiZxingGetUser data) { }
        public void onGetUserInfoFailed(String message) { failed = message; }
    }

    private final View view = new View();

    @Before
    public void setUp() {
        TestSupport.servers();
    }

    @Test
    public void staleTokenOnHomePageLeadsToLogin() {
        User stale = new User();
        stale.setBuildId("B001");
        stale.setBuildname("东区一号楼");
        stale.setLogicalOption("A");
        stale.setToken("stale-token");
        AppInfo.saveUser(stale);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // version file (no newer version) -> checkToken -> 9998 -> login
        TestSupport.awaitMain(() -> AppInfo.getUser(User.class) == null);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PswLoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void readIdGivesPersonAndVisitIsCountedAndFound() {
        TestSupport.loginAs("desk", "desk123");
        StubData.Person p = StubData.get().findByNid("P001");
        String readId = UUID.randomUUID().toString();
        StubData.get().cardReads.put(readId, p.cardData);
        HomePresenter home = new HomePresenter();
        home.attachView(view);

        home.getUserInfo(readId);
        TestSupport.awaitMain(() -> view.identity != null);
        assertEquals(p.name, view.identity.getName());
        assertEquals("P001", view.identity.getNid());
        int before = view.identity.getInTimes();

        PostPresenter post = new PostPresenter();
        post.attachView(view);
        post.commit(p.nid, "", "N", "");
        TestSupport.awaitMain(() -> view.record != null);

        view.identity = null;
        home.getUserInfo(readId);
        TestSupport.awaitMain(() -> view.identity != null);
        assertEquals(before + 1, view.identity.getInTimes());

        SearchPresenter search = new SearchPresenter();
        search.attachView(view);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // the search page sends the picked day with a trailing space
        search.search(p.name, today + " ");
        TestSupport.awaitMain(() -> view.rows != null);
        DataBean newest = view.rows.get(0);
        assertEquals(p.idnum, newest.getIdnum());
        assertEquals(p.phone, newest.getPhone());
        assertEquals(today, newest.getTime().substring(0, 10));
        assertNull(view.failed);
    }

    @Test
    public void gatewayRefusesParamsChangedAfterSigning() {
        String qr = StubData.get().qrCodes.keySet().iterator().next();
        HomePresenter home = new HomePresenter();
        home.attachView(view);
        home.jpushConfirm(qr, "B001", "东区一号楼");
        TestSupport.awaitMain(() -> view.jpush != null);
        assertNotNull(view.jpush.getTransaction_code());

        view.jpush.setBuild_id("B002");
        Post_ZxingPresenter zxing = new Post_ZxingPresenter();
        zxing.attachView(view);
        zxing.getUserInfo(view.jpush);
        TestSupport.awaitMain(() -> view.failed != null);
        assertEquals("签名校验失败", view.failed);
    }
}
