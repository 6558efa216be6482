package com.lanvalix.fsc.destiny.util.ejb;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBFactory;

/** Where callers get the server's UtilFacade. */
public final class UtilFacadeSpecs {

    private UtilFacadeSpecs() {
    }

    public static UtilFacade getInstance() throws BaseException {
        return EJBFactory.lookup(UtilFacadeBean.class);
    }
}
