/*
 * Lists apps vertically, with a search box that narrows the list by name prefix. The full list is
 * loaded once in onCreate and kept in appList. Each edit builds a filtered copy from it and hands
 * that copy to the adapter, so deleting text brings entries back.
 */
package com.peltario.mobilesecurity.securepayment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltario.mobilesecurity.R;

import java.util.ArrayList;

public class SecureAppList_Activity extends AppCompatActivity
{
    EditText searchEdit;
    RecyclerView recyclerView;
    Adapter_SecureApp adapter;
    ArrayList<Pojo_Secure>appList=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secure_app_list);

        recyclerView=(RecyclerView)findViewById(R.id.recyclerView);
        searchEdit=(EditText)findViewById(R.id.edt_search);
        SecurePayExtra_Classes securePayExtraClasses=new SecurePayExtra_Classes(this);

        // appList is replaced by the loaded list right after this, so the adapter and the filter
        // both work on that loaded list.
        appList.clear();
        appList=securePayExtraClasses.getBadgeValue();
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                String text=editable.toString();
                filter(text);
            }
        });
        adapter=new Adapter_SecureApp(appList,this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }
    /**
     * Case-insensitive prefix match on the name. Typing "pa" keeps "Payments" and "PAY" but not
     * "Wallet Pay", and empty text matches every item. Names must not be null.
     */
    private void filter(String text) {
        ArrayList<Pojo_Secure>filteredList=new ArrayList<>();
        for (Pojo_Secure item:appList){
            if (item.getName().toLowerCase().startsWith(text.toLowerCase())){
                filteredList.add(item);
            }
        }
        adapter.updateList(filteredList);
    }
}
