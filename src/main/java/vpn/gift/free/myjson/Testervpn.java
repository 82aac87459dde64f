package vpn.gift.free.myjson;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import vpn.gift.free.R;

/**
 * The developer-test screen: a tester code, sent with every list request; a non-empty code turns
 * tester mode on, an empty one turns it off.
 */
public class Testervpn extends AppCompatActivity {
    EditText testercode;
    private SessionManager2 session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_testervpn);
        session = new SessionManager2(this);
        testercode = findViewById(R.id.testercode);
        testercode.setText(session.get_tester_code());
    }

    public void savecode(View view) {
        String code = testercode.getText().toString().trim();
        session.set_tester_code(code);
        session.setTester(!code.isEmpty());
        finish();
    }
}
