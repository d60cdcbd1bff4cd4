/*
 * Contract for screens to hand control back, with three flags.
 */
package memo;

public interface callback 
{
    public void callback(boolean createFakeWin, Object killMe, boolean update);
}
