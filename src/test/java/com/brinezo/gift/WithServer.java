package com.brinezo.gift;

import com.brinezo.gift.client.DataCenter;
import com.brinezo.gift.utils.IPUtils;
import com.brinezo.gift.utils.ParamsStore;

import org.junit.After;
import org.junit.Before;

/**
 * Each test gets a fresh API server stand-in, saved as the app's server address, and no user.
 */
public abstract class WithServer {
    protected String address;

    @Before
    public void startServer() throws Exception {
        DataCenter.getInstance().currentUser = null;
        ParamsStore.getInstance().touch("article");
        address = Host.startServer(0);
        IPUtils.saveIp(address);
    }

    @After
    public void stopServer() throws Exception {
        Host.stopServers();
    }
}
