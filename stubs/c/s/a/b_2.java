package c.s.a;

/** Stand-in: the short name under which the generated code receives an androidx.sqlite database. */
public interface b_2 {
}
