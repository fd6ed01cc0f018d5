/*
 * Checks Parser against the server's JSON envelope. parseResponseObject reads Succeeded,
 * ResultStatus and Message and binds ReturnedObject into the given class. parse keeps a failed
 * answer's status and maps an unknown or null status to ResultStatus.Unknown. Text that is not
 * JSON yields null.
 */
package sk.quavania.library.connection;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sk.quavania.android.purchase.entities.simple.Venue;

/** The server's envelope as the connection layer reads it. */
@RunWith(RobolectricTestRunner.class)
public class ParserTest {
    @Test
    public void readsEnvelopeAndBindsReturnedObject() throws Exception {
        // The extra top-level key must be ignored, not make parsing fail.
        ResponseObject<Venue> r = Parser.parseResponseObject("{\"Succeeded\":true,\"ResultStatus\":\"Ok\","
                + "\"Message\":\"hi\",\"ReturnedObject\":{\"id\":7,\"name\":\"Hall\"},\"Extra\":1}", Venue.class);
        assertTrue(r.getSuccedded());
        assertEquals(ResultStatus.Ok, r.getResultStatus());
        assertEquals("hi", r.getMessage());
        assertEquals("Hall", r.getReturnedObject().getName());
    }

    @Test
    public void failedAnswerKeepsItsStatusAndUnknownStatusFallsBack() {
        ResponseObject failed = Parser.parse("{\"Succeeded\":false,\"ResultStatus\":\"Seat_Add_NotAll\",\"Message\":\"m\"}");
        assertFalse(failed.getSuccedded());
        assertEquals(ResultStatus.Seat_Add_NotAll, failed.getResultStatus());
        // A status name outside the enum falls back instead of throwing.
        assertEquals(ResultStatus.Unknown, Parser.parse("{\"ResultStatus\":\"NoSuchStatus\"}").getResultStatus());
        assertEquals(ResultStatus.Unknown, Parser.parse("{\"ResultStatus\":null}").getResultStatus());
        // An HTML body gives null rather than an exception.
        assertNull(Parser.parse("<html>"));
    }
}
