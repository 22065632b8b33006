/*
 * Wraps one BookingBean so clipboard or drag-and-drop code can carry it under a single custom
 * flavor; the receiver gets the same instance passed to the constructor, and the reference is
 * dropped once a clipboard reports this object no longer owns its contents.
 */
package org.obletec.availability.transferable;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import org.obletec.availability.beans.BookingBean;

public class BookingTransferable implements Transferable, ClipboardOwner {
	/**
	 * Built from the bean class, so it matches only flavors with that representation class and the
	 * serialized-object MIME type.
	 */
	public static final DataFlavor BOOKING = new DataFlavor(BookingBean.class, "Booking");

	private BookingBean transfer;

	public BookingTransferable(BookingBean transfer) {
		this.transfer = transfer;
	}

	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[]{BOOKING};
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return (flavor.equals(BOOKING));
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
		if (flavor.equals(BOOKING)) {
			return transfer;
		}
		throw new UnsupportedFlavorException(flavor);
	}

	public void lostOwnership(Clipboard clipboard, Transferable contents) {
		// From here on getTransferData returns null instead of the booking.
		transfer = null;
	}
}
