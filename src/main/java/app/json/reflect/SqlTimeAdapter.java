package app.json.reflect;

import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import q8.n_2;
import q8.p_2;
import q8.q_2;

public final class SqlTimeAdapter extends p_2 {
    public static final q_2 FACTORY = new q_2() {
        @Override
        public p_2 create(q8.e_2 gson, w8.a_2 type) {
            SqlTimeAdapter sqlTimeAdapter;
            if (type.c() == Time.class) {
                sqlTimeAdapter = new SqlTimeAdapter();
            } else {
                sqlTimeAdapter = null;
            }
            return sqlTimeAdapter;
        }
    };
    /**
     * SimpleDateFormat keeps mutable state, so every use is synchronized. hh is a 12-hour clock,
     * so text without the AM/PM marker cannot round-trip. The marker follows the default locale.
     */
    private final DateFormat format = new SimpleDateFormat("hh:mm:ss a");

    public synchronized void writeTime(x8.c_2 out, Time time) {
        out.H0(time == null ? null : this.format.format(time));
    }

    @Override
    public void write(x8.c_2 out, Object timeObj) {
        writeTime(out, (Time) timeObj);
    }

    @Override
    public synchronized Time read(x8.a_2 in) {
        if (in.B0() == x8.b_2.NULL) {
            in.r0();
            return null;
        }
        try {
            return new Time(this.format.parse(in.x0()).getTime());
        } catch (ParseException e) {
            throw new n_2(e);
        }
    }
}
