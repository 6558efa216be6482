package com.lanvalix.fsc.core.k12.tools.sif;

import com.lanvalix.fsc.core.k12.beans.BeanManager;
import com.lanvalix.fsc.core.k12.beans.OrganizationAttributes;
import com.lanvalix.fsc.core.k12.business.ModelBroker;
import com.lanvalix.fsc.core.k12.business.X2Broker;
import com.lanvalix.fsc.core.k12.business.dictionary.DataDictionary;
import com.zennevo.utils.X2BaseException;

import java.io.Serializable;
import java.util.Collection;

import openadk.library.ADKException;
import openadk.library.Zone;

/**
 * A static Utility class for initializing a SIF Agent.
 */
public class SifAgentInitializer {

    /**
     * Senders and receivers of a broadcast must agree on these names, because the String overload
     * of handleBroadcastEvent identifies the event by name. Changing a value breaks that
     * agreement.
     */
    public static final String BROADCAST_EVENT_CONTROL_INIT = "SifControlInit";
    public static final String BROADCAST_EVENT_CONTROL_SHUTDOWN = "SifControlShutdown";
    public static final String BROADCAST_EVENT_GET_STATUS = "SifGetStatus";
    public static final String BROADCAST_EVENT_RESET = "SifReset";
    public static final String BROADCAST_EVENT_SET_STATUS = "SifSetStatus";

    /**
     * Class to handle a SIFControl broadcast event
     */
    public static class SifAgentControlEvent implements Serializable {

        /**
         * Instantiates a new SIF agent control event
         *
         * @param deploymentId
         * @param eventType
         */
        public SifAgentControlEvent(String deploymentId, SifStatusType eventType) {
        }

        /**
         * SifStatusType has only INITIALIZED and SHUTDOWN. A control event therefore either
         * initializes or shuts down, and a switch on it covers every case with those two unless a
         * constant is added.
         */
        public SifStatusType getEventType() {
            return null;
        }

        public String getDeploymentId() {
            return null;
        }
    }

    /**
     * Class to handle a SIF get status broadcast event
     */
    public static class SifGetStatusEvent implements Serializable {
    }

    /**
     * Enumeration of the SIF status types.
     */
    public enum SifStatusType {
        /**
         * Java serializes enum constants by name. Renaming one breaks deserializing any serialized
         * SifAgentControlEvent that holds it, and reordering changes ordinal() and compareTo
         * results.
         */
        INITIALIZED,
        SHUTDOWN
    }

    /**
     * Initializes a new SifAgent using information provided by the DeloymentConfig associated with
     * the district. The zone offers a specific subset of data based on deployed providers.
     *
     * @param attributes
     * @param dictionary
     * @param persistenceKey
     * @param agent
     * @return Zone
     * @throws ADKException
     */
    public static Zone initializeAdkZone(OrganizationAttributes attributes,
                                         DataDictionary dictionary,
                                         BeanManager.PersistenceKey persistenceKey,
                                         SifAgent agent) throws ADKException {
        // A failure while setting up the zone reaches the caller as the checked ADKException,
        // which every caller must catch or declare.
        return null;
    }

    /**
     * Entry point for system wide broadcast event. Used to set status of service.
     *
     * @param stopEvent
     */
    public static void handleBroadcastEvent(SifAgentControlEvent stopEvent) {
    }

    /**
     * Handles the get status broadcast event.
     *
     * @param event
     * @param persistenceKey
     */
    public static void handleBroadcastEvent(SifGetStatusEvent event,
                                            BeanManager.PersistenceKey persistenceKey) {
    }

    /**
     * Entry point for system wide broadcast event. Used to reset service.
     *
     * @param resetEvent
     */
    public static void handleBroadcastEvent(SifResetEvent resetEvent) {
    }

    /**
     * Entry point for system wide broadcast event. Used to set status of service.
     *
     * @param setEvent
     * @param uuid
     */
    public static void handleBroadcastEvent(SifSetStatusEvent setEvent, String uuid) {
    }

    /**
     * Handles a broadcast event identified by its name.
     *
     * @param broadcastEvent String
     * @param uuid String
     * @param persistenceKey PersistenceKey
     * @param deploymentId String
     */
    public static void handleBroadcastEvent(String broadcastEvent, String uuid,
                                            BeanManager.PersistenceKey persistenceKey, String deploymentId) {
    }

    /**
     * Initializes a new SifAgent.
     *
     * @param x2Broker X2Broker
     * @param deploymentId String
     */
    public static void initializeDeployment(X2Broker x2Broker, String deploymentId) {
    }

    /**
     * Initializes SIF agents for the provided deployment list. If the infrastructure is already
     * initialized, it will be refreshed. If the deployment is new, it will be initialized. This
     * method must be thread safe.
     *
     * @param deloymentsToUpdate Collection<PersistenceKey>
     * @throws X2BaseException
     */
    public static void initializeSif(Collection<BeanManager.PersistenceKey> deloymentsToUpdate)
            throws X2BaseException {
    }

    /**
     * Refreshes the current status of the SifAgent provided.
     *
     * @param persistenceKey PersistenceKey
     */
    public static void refreshSifStatus(BeanManager.PersistenceKey persistenceKey) {
    }

    /**
     * Reinitializes the SIF agents.
     *
     * @throws X2BaseException
     */
    public static void reinitializeSif() throws X2BaseException {
    }

    /**
     * Removes SIF agents for the provided deployments list. For each deployment in the list, the
     * agent's subscriptions will be unsubscribed, the publishers will be unpublished, and the
     * context listener for queries will be removed, then the object mappings removed as well.
     *
     * @param deloymentsToRemove Collection<PersistenceKey>
     * @throws X2BaseException
     */
    public static void removeSif(Collection<BeanManager.PersistenceKey> deloymentsToRemove) throws X2BaseException {
    }

    /**
     * Resets the current status of the SifAgent provided.
     *
     * @param persistenceKey PersistenceKey
     */
    public static void resetSif(BeanManager.PersistenceKey persistenceKey) {
    }

    /**
     * Gets the SifAgent associated with the key provided, checks to see if the Agent is initialized,
     * and shuts down the Agent.
     *
     * @param modelBroker ModelBroker
     * @param uuid String
     */
    public static void shutdownDeployment(ModelBroker modelBroker, String uuid) {
    }

    /**
     * Shuts down all SifAgents
     */
    public static void shutdownSif() {
    }

    /**
     * Updates SIF agents for the provided deployment list. If the infrastructure is already
     * initialized, it will be refreshed. If the deployment is new, it will be initialized. This
     * method must be thread safe.
     *
     * @param deloymentsToUpdate Collection<PersistenceKey>
     * @throws X2BaseException
     */
    public static void updateSif(Collection<BeanManager.PersistenceKey> deloymentsToUpdate) throws X2BaseException {
    }
}
