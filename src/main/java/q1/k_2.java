/*
 * A period merging child periods t: r counts the children still preparing, s the merged track
 * groups, q the callback told when all are prepared.
 */
package q1;

public final class k_2 implements app.net.http.q1_2 {
    public app.net.http.p1_2 q;
    public int r;
    public app.net.http.x1_2 s;
    public q_2[] t;
}
