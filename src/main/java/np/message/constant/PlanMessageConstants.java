/*
 * Names the plan queue, exchange and binding key shared by producers and consumers.
 */
package np.message.constant;

public class PlanMessageConstants {

    public static final String QUEUE = "QUEUE_PLAN";

    public static final String EXCHANGE = "EXCHANGE_PLAN";

    public static final String ROUTING_KEY = "adl.plan.*";

}
