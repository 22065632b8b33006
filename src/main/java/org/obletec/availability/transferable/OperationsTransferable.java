/*
 * Wraps one OperationBean for clipboard or drag-and-drop transfer under a single custom flavor;
 * the receiver gets the very instance given to the constructor, and the reference is released when
 * a clipboard reports that this object has lost ownership.
 */
package org.obletec.availability.transferable;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import org.obletec.availability.beans.OperationBean;

public class OperationsTransferable implements Transferable, ClipboardOwner {
	/**
	 * Built from the bean class, so only flavors with that representation class and the
	 * serialized-object MIME type compare equal.
	 */
	public static final DataFlavor OPERATION = new DataFlavor(OperationBean.class, "Operation");

	private OperationBean transfer;

	public OperationsTransferable(OperationBean transfer) {
		this.transfer = transfer;
	}

	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[]{OPERATION};
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return (flavor.equals(OPERATION));
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
		if (flavor.equals(OPERATION)) {
			return transfer;
		}
		throw new UnsupportedFlavorException(flavor);
	}

	public void lostOwnership(Clipboard clipboard, Transferable contents) {
		// Any later getTransferData call then returns null.
		transfer = null;
	}
}
