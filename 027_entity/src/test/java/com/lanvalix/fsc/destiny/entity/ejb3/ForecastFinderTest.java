package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.PooledConnection;

import java.sql.Connection;
import java.sql.DriverManager;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import junit.framework.TestCase;

/**
 * A site's forecasts split into unfinished and finished ones, run through EJBHelper against the
 * entity model on an in-memory H2 database.
 */
public class ForecastFinderTest extends TestCase {

    private EntityManagerFactory factory;
    private EntityManager entityManager;
    private Connection conn;

    protected void setUp() throws Exception {
        factory = EntityModel.build(getName());
        // the finder reads the table's columns through JDBC
        conn = DriverManager.getConnection("jdbc:h2:mem:" + getName(), "sa", "");
        PooledConnection.setCachedConnectionForTestingPurposes(conn);
        entityManager = factory.createEntityManager();
        EntityModel.bind(entityManager);
    }

    protected void tearDown() throws Exception {
        PooledConnection.setCachedConnectionForTestingPurposes(null);
        conn.close();
        EntityModel.unbind();
        entityManager.close();
        factory.close();
    }

    /** A site forecast of a finished district forecast is finished, and only finished. */
    public void testForecastOfFinishedDistrictForecastIsNotUnfinished() throws Exception {
        entityManager.getTransaction().begin();
        DistrictForecast districtForecast = DistrictForecast.create("Fall", null);
        districtForecast.setFinalized(TimestampHelper.getNow());
        Forecast forecast = Forecast.create(Long.valueOf(5), "Fall");
        forecast.setDistrictForecastID(districtForecast.getDistrictForecastID());
        EJBHelper.update(forecast);
        entityManager.getTransaction().commit();

        assertEquals(1, Forecast.findForecastForSite(Long.valueOf(5), true).size());
        assertEquals(0, Forecast.findForecastForSite(Long.valueOf(5), false).size());
    }
}
