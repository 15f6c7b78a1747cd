/*
 * Checks the model rules beneath the whiteboard jobs without opening any window: endpoint ordering
 * and hit testing of shapes, selection and cut, undo and paste in WBData, and the session logic's
 * replay of messages sent since the last clear. Each test builds its own objects, so none depends
 * on another.
 */
package com.zenvotro.whiteboardsharedlet;

import com.zenvotro.gxo.GMS_Destination;
import com.zenvotro.gxo.GMS_MulticastDestinationSelector;
import com.zenvotro.gxo.GMS_ObjectMessage;
import com.zenvotro.gxo.GMS_Stream;
import com.zenvotro.gxo.GMS_StreamPublisher;
import com.zenvotro.gxo.GMS_TextMessage;
import com.zenvotro.naming.Context;
import com.zenvotro.sharedlet.CommunicationService;

import java.awt.Point;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The rules the whiteboard jobs rest on.
 */
public class WhiteboardRulesTest {

    @Test
    public void setEndPointKeepsWholePointsInLeftToRightOrder() {
        // Endpoints are ordered by x and swapped as whole points: (10,5) and (3,8) give first
        // (3,8) and second (10,5).
        Shape line = new Line(10, 5, 3, 8);
        assertEquals(new Point(3, 8), line.getFirstPoint());
        assertEquals(new Point(10, 5), line.getSecondPoint());
    }

    @Test
    public void outlinesAreHitOnTheirLineAndFilledShapesInside() {
        Shape rect = new Rect(0, 0, 40, 40);
        // An outline is hit on its edge at (0,20) but not at its centre, while the filled variants
        // are hit inside too.
        assertTrue(rect.isOnObject(new Point(0, 20)));
        assertFalse(rect.isOnObject(new Point(20, 20)));
        assertTrue(new FilledRect(0, 0, 40, 40).isOnObject(new Point(20, 20)));
        assertFalse(new Oval(0, 0, 40, 40).isOnObject(new Point(20, 20)));
        assertTrue(new FilledOval(0, 0, 40, 40).isOnObject(new Point(20, 20)));
        Pen pen = new Pen(100, 100, 120, 100);
        pen.addLine(new LineCoordinate(120, 100, 120, 140));
        // The pen's offset is its top-left corner (100,100); its size spans 120 - 100 + 1 = 21 by
        // 140 - 100 + 1 = 41.
        assertEquals(new Point(100, 100), pen.getOffset());
        assertEquals(21, pen.getLinesWidth());
        assertEquals(41, pen.getLinesHeight());
        // Hits are in the pen's own coordinates: (20,30) lies on the vertical segment at x = 120 -
        // 100, while (5,30) is far from both segments.
        assertTrue(pen.isOnObject(new Point(20, 30)));
        assertFalse(pen.isOnObject(new Point(5, 30)));
    }

    @Test
    public void selectionSwitchesBetweenDrawingsAndTexts() {
        WBData data = new WBData();
        Shape line = new Line(0, 0, 10, 10);
        TextWriter text = new TextWriter();
        data.selectShapeComponent(line);
        assertTrue(line.getStatus());
        // Selecting a text drops the shape's selection; selecting the same text again clears both
        // the selected component and the text area.
        data.selectTextComponent(text);
        assertFalse(line.getStatus());
        assertSame(text, data.getTextArea());
        data.selectTextComponent(text);
        assertNull(data.getSelectedComponent());
        assertNull(data.getTextArea());
    }

    @Test
    public void cutIsUndoneOnceAndPasteGivesACopy() {
        WBData data = new WBData();
        Shape rect = new Rect(0, 0, 10, 10);
        data.cut(rect);
        // The cut drawing comes back only once, so a second undo gets null; paste gives a distinct
        // Rect copy, the same copy on each call.
        assertSame(rect, data.getDeletedObject());
        assertNull(data.getDeletedObject());
        Object copy = data.getPasteObject();
        assertTrue(copy instanceof Rect);
        assertNotSame(rect, copy);
        assertSame(copy, data.getPasteObject());
    }

    @Test
    public void sessionLogicKeepsWhatWasDrawnSinceTheLastClear() throws Exception {
        Context ctx = new Context();
        CommunicationService comm = new CommunicationService(new Hashtable(), null);
        // The session logic finds its communication service in the context it is given, so the
        // service is bound before init.
        ctx.bind("services/CommunicationService", comm);
        WhiteboardSessionLogic logic = new WhiteboardSessionLogic();
        logic.init(ctx);
        GMS_Stream stream = comm.findStream("application/x-sharedlet-whiteboard/private");
        GMS_StreamPublisher publisher = stream.createPublisher();
        // A "clear" discards the "line" before it, and the clear itself is not kept.
        String[] types = {"line", "clear", "rect", "oval"};
        for (int i = 0; i < types.length; i++) {
            GMS_TextMessage m = (GMS_TextMessage) publisher.createMessage((short) 0, (short) 1);
            m.setProperty("messagetype", types[i]);
            publisher.broadcast(m);
        }
        GMS_TextMessage request = (GMS_TextMessage) publisher.createMessage((short) 0, (short) 1);
        request.setText("request");
        GMS_Destination all = stream.findDestination(new GMS_MulticastDestinationSelector());
        Vector snapshot = (Vector) ((GMS_ObjectMessage) publisher.request(request, all, 5000)).getObject();
        // The snapshot holds parallel lists, property names first and their values second, with an
        // EndOfMsg entry after each message.
        assertEquals("[messagetype, EndOfMsg, messagetype, EndOfMsg]", snapshot.elementAt(0).toString());
        assertEquals("[rect, EndOfMsg, oval, EndOfMsg]", snapshot.elementAt(1).toString());
        // Only the text "request" is answered; any other gets no reply within the 500 ms timeout,
        // so the result is null.
        request.setText("other");
        assertNull(publisher.request(request, all, 500));
    }
}
