/*
 * Checks that ProductDescription gives the issue time in GMT, even when the JVM's default zone is
 * a different one.
 */
package gov.priretec.gsd.fiqas.util.prdctDsrpt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalTime;
import org.junit.jupiter.api.Test;

class ProductDescriptionTest {

    @Test
    void issueTimeIsInGmtWhateverTheJvmZone() {
        DateTimeZone jvmZone = DateTimeZone.getDefault();
        // Denver is seven hours behind UTC in January, so converting in the local zone would give
        // 08:30 rather than 15:30.
        DateTimeZone.setDefault(DateTimeZone.forID("America/Denver"));
        try {
            ProductDescription pd = new ProductDescription("p", new DateTime(2020, 1, 1, 15, 30, DateTimeZone.UTC));
            assertEquals(new LocalTime(15, 30), pd.issueAsLocalTime());
        } finally {
            // The default zone is JVM-wide, so it is restored for the tests that run after this
            // one.
            DateTimeZone.setDefault(jvmZone);
        }
    }
}
