/*
 * Lists one row per IM conversation. onResume copies RongIM's conversation list into conversations
 * and each title into titles, the list the ArrayAdapter shows, so index i means the same chat in
 * both. A tap uses that index to start a private chat with the conversation's target id and title.
 */
package com.hh85.zhenghun.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hh85.zhenghun.R;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息 tab: the IM conversations as a list of titles; a tap reopens the private chat.
 */
public class MessageFragment extends Fragment {
    /**
     * Replaced on each resume and read by the click listener, so it must stay index-aligned with
     * titles.
     */
    private List<Conversation> conversations = new ArrayList<>();
    /**
     * The adapter holds this exact list object, so it is cleared and refilled in place rather than
     * replaced.
     */
    private ArrayList<String> titles = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        TextView title = (TextView) view.findViewById(R.id.header_title);
        title.setText("消息");
        ListView listView = (ListView) view.findViewById(R.id.message_list);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, titles);
        listView.setAdapter(adapter);
        // While titles is empty, the message_empty view shows in place of the list.
        listView.setEmptyView(view.findViewById(R.id.message_empty));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int i, long l) {
                Conversation c = conversations.get(i);
                RongIM.getInstance().startPrivateChat(getActivity(), c.getTargetId(), c.getConversationTitle());
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Chats started elsewhere since the last visit show up here.
        conversations = new ArrayList<>(RongIM.getInstance().getConversationList());
        // Clearing first keeps rows from piling up across resumes; without it each visit would
        // append every title again.
        titles.clear();
        for (Conversation c : conversations) {
            titles.add(c.getConversationTitle());
        }
        adapter.notifyDataSetChanged();
    }
}
