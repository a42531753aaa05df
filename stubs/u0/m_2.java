// Stand-in for Play Billing's QueryProductDetailsParams.Product (u0.m_2): one product to query.
package u0;

public final class m_2 {
}
