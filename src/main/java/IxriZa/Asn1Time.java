package IxriZa;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

// Tag 23 is UTCTime, tag 24 is GeneralizedTime.
class Asn1Time extends Asn1Element
{
	/**
	 * Time text as stored, e.g. "yyMMddHHmmssZ" (13 characters) for tag 23.
	 */
	String time = "";

	public Asn1Time()
	{
		tag = 23;
		setConstructed(false);
	}

	public Asn1Time(String aTime)
	{
		tag = 23;
		time = aTime;
		setConstructed(false);
	}

	public void setNow()
	{
		time = currentTime();
		// Only the 13-character two-digit-year form keeps tag 23; any longer text is stored as tag
		// 24.
		if (time.length() == 13) {
			tag = 23;
		} else {
			tag = 24;
		}
	}

	// Two-digit year before 2050, four-digit year from 2050 on.
	private static String currentTime()
	{
		DateFormat format = new SimpleDateFormat("yyMMddHHmmss");

		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		String shortTime = format.format(new Date()) + "Z";

		format = new SimpleDateFormat("yyyyMMddHHmmss");
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		String longTime = format.format(new Date()) + "Z";
		// Years before 2050 use the short form, e.g. 2030 gives "300101120000Z".
		if (longTime.substring(0, 4).compareTo("2050") < 0)
		{
			return shortTime;
		}

		return longTime;
	}

	public String getTime()
	{
		String result = "";
		if ((tag == 23) && (time.length() == 13))
		{
			String yearText = TextUtil.substring(time, 0, 2);
			int year = Integer.parseInt(yearText);
			// Two-digit years below 50 map to 20xx: "49..." becomes 2049, "50..." becomes 1950.
			if (year < 50)
			{
				result = "20" + time;
			}
			else
			{
				result = "19" + time;
			}
		}
		else
		{
			if (tag == 24)
			{
				result = time;
			}
			else
			{
				throw new SshException("Could not parse the ASN.1 Date.");
			}
		}

		// The trailing "Z" is removed, so only digits are returned.
		if (result.endsWith("Z"))
		{
			result = TextUtil.removeChars(result, new char[] { 'Z' });
		}
		return result;
	}

	@Override
	public void encode(DerOutput aWriter) throws SshException
	{
		aWriter.writeTagged(TextUtil.toBytes(time), tag);
	}

	@Override
	protected void decode()
	{
		time = TextUtil.fromBytes(data);
		// The decoded tag is kept so either form is written back unchanged by encode.
		tag = decodedTag;
	}
}
