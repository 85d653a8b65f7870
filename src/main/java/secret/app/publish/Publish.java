package secret.app.publish;

import secret.app.base.DefaultActivity;

/** A screen of the larger program that these files only start: nothing here says what it shows. */
public class Publish extends DefaultActivity {
}
