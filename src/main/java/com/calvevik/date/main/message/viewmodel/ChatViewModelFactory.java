package com.calvevik.date.main.message.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.calvevik.date.db.repository.ChatRepository;

/**
 * Passes the ChatRepository that ChatDataSourceViewModel needs. Any other ViewModel class is
 * rejected with IllegalArgumentException.
 */
public class ChatViewModelFactory implements ViewModelProvider.Factory {

    private final ChatRepository repository;

    public ChatViewModelFactory(ChatRepository repository) {
        this.repository = repository;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        if (modelClass.isAssignableFrom(ChatDataSourceViewModel.class)) {
            return (T) new ChatDataSourceViewModel(repository);
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
