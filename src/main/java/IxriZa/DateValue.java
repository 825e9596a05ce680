package IxriZa;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.TemporalAccessor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A date and time read from text by the preferred formats (patterns separated by ","), else by
 * "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd" or "HH:mm:ss".
 */
public class DateValue {

    private static final String[] DEFAULT_FORMATS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd", "HH:mm:ss"};
    private LocalDateTime value;

    private DateValue(LocalDateTime value) {
        this.value = value;
    }

    public static DateValue parse(String text, String formats) throws ParseException2 {
        List<String> patterns = new ArrayList<>();
        if (!StringUtil.isEmpty(formats)) {
            patterns.addAll(Arrays.asList(formats.split(",")));
        }
        patterns.addAll(Arrays.asList(DEFAULT_FORMATS));
        for (String pattern : patterns) {
            try {
                TemporalAccessor parsed = DateTimeFormatter.ofPattern(pattern.trim()).parse(text.trim());
                LocalDate date = parsed.query(java.time.temporal.TemporalQueries.localDate());
                LocalTime time = parsed.query(java.time.temporal.TemporalQueries.localTime());
                return new DateValue(LocalDateTime.of(date == null ? LocalDate.of(1970, 1, 1) : date,
                        time == null ? LocalTime.MIDNIGHT : time));
            } catch (DateTimeParseException | IllegalArgumentException e) {
                // try the next pattern
            }
        }
        throw ErrorFactory.create(ErrorCategory.DATA_SOURCE, "Invalid date value: {0}", text);
    }

    /**
     * The same instant in UTC, the value being taken as local time.
     */
    public DateValue toUtc() {
        return new DateValue(value.atZone(ZoneId.systemDefault()).withZoneSameInstant(ZoneOffset.UTC).toLocalDateTime());
    }

    /**
     * Moves the value by the given number of seconds.
     */
    public void shift(int seconds) {
        value = value.plusSeconds(seconds);
    }

    public String format(String pattern) {
        return value.format(DateTimeFormatter.ofPattern(pattern));
    }
}
