/*
 * Maps barcode type names carried through Jackson to a ZXing BarcodeFormat and the Writer class
 * that draws it. forValue lowercases the incoming text and looks it up in namesMap, falling back
 * to code_qr for unknown names. toValue recovers the name by scanning the same map, so JSON round
 * trips use the map's keys. getWriterInstance builds a new writer by reflection on each call.
 */
package sk.quavania.android.purchase.entities.simple;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonValue;

import com.google.zxing.oned.Code128Writer;
import com.google.zxing.oned.Code39Writer;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.oned.ITFWriter;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.Writer;

import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public enum TicketBarcodeType
{
	empty(BarcodeFormat.QR_CODE, QRCodeWriter.class), code_qr(BarcodeFormat.QR_CODE, QRCodeWriter.class), code_code39(BarcodeFormat.CODE_39, Code39Writer.class), code_2z5(BarcodeFormat.ITF,
			ITFWriter.class), code_ean13(BarcodeFormat.EAN_13, EAN13Writer.class), code_code128b(BarcodeFormat.CODE_128, Code128Writer.class);

	/**
	 * Keys are lower case because forValue lowercases before lookup. Each of the six constants has
	 * exactly one key, which lets toValue return a single name.
	 */
	private static Map<String, TicketBarcodeType> namesMap = new HashMap<String, TicketBarcodeType>();

	static
	{
		namesMap.put("", empty);
		namesMap.put("qrcode", code_qr);
		namesMap.put("code 39", code_code39);
		namesMap.put("2z5", code_2z5);
		namesMap.put("ean13", code_ean13);
		namesMap.put("code 128 b", code_code128b);
	}

	@JsonCreator
	public static TicketBarcodeType forValue(String value)
	{
		// "EAN13" becomes "ean13" and returns code_ean13, while an unlisted name such as "PDF417"
		// yields code_qr. A null value throws NullPointerException at toLowerCase.
		TicketBarcodeType ticketBarcodeTypeType = namesMap.get(value.toLowerCase());

		return ticketBarcodeTypeType != null ? ticketBarcodeTypeType : code_qr;
	}

	private BarcodeFormat barcodeFormat;
	private Class<? extends Writer> clazz;

	TicketBarcodeType(BarcodeFormat barcodeFormat, Class<? extends Writer> clazz)
	{
		this.barcodeFormat = barcodeFormat;
		this.clazz = clazz;
	}

	public BarcodeFormat getBarcodeFormat()
	{
		return barcodeFormat;
	}

	public Writer getWriterInstance()
	{
		try
		{
			// Uses the Writer class's no-argument constructor. On failure the stack trace is
			// printed and null is returned, so callers must check the result.
			return clazz.newInstance();
		}
		catch(InstantiationException e)
		{
			e.printStackTrace();
		}
		catch(IllegalAccessException e)
		{
			e.printStackTrace();
		}

		return null;
	}

	@JsonValue
	public String toValue()
	{
		for(Map.Entry<String, TicketBarcodeType> entry : namesMap.entrySet())
		{
			if(entry.getValue() == this)
			{
				return entry.getKey();
			}
		}

		return null;
	}
}
