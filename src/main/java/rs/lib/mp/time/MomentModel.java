package rs.lib.mp.time;

public class MomentModel {
    public final Moment moment = new Moment();
}
