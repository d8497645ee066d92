package ie.Rennotec.Registration;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

public class PyxisTime
{
	static final DateTimeFormatter format = DateTimeFormatter.ofPattern("dd/MM/yyyy");

	/** The date that many days from today, as dd/MM/yyyy. */
	public static String addDays(int days)
	{
		return LocalDate.now().plusDays(days).format(format);
	}

	/** Whole days from today to the given dd/MM/yyyy date; negative once it has passed. */
	public static int getDaysLeft(String date)
	{
		return (int) ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(date, format));
	}
}
