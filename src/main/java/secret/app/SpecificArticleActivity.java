package secret.app;

import secret.app.base.DefaultActivity;

/** The article screen of the larger program: nothing here says what it shows. */
public class SpecificArticleActivity extends DefaultActivity {
}
